package us.dalsano.chat.ui.buzz.list.adapter;

import us.dalsano.chat.connection.request.AddFavoriteRequest;
import us.dalsano.chat.connection.request.RemoveFavoriteRequest;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Adds the writer of a buzz to the favourites (request 6) or takes them out (request 7), one add
 * at a time; the responses are applied to the buzz it was asked from.
 */
public final class BuzzListAdapterHandleFavorite {
    private final BaseBuzzListFragment mBaseFrag;
    private boolean mIsAddingToFavorites;
    private int mPositionAddingToFavorite = -1;
    private String mRemovingUserId;

    BuzzListAdapterHandleFavorite(BaseBuzzListFragment baseFrag) {
        mBaseFrag = baseFrag;
    }

    public void executeAddToFavorites(int position, String userId) {
        // While an add is in flight, further adds are dropped. Only setIsAddingToFavorites clears
        // the flag, so the response handling must call it, or no later add is ever sent.
        if (mIsAddingToFavorites) {
            return;
        }
        mIsAddingToFavorites = true;
        mPositionAddingToFavorite = position;
        mBaseFrag.restartRequestServer(6, new AddFavoriteRequest(UserPreferences.getInstance().getToken(), userId));
    }

    public void executeRemoveFromFavorites(int position, String userId) {
        // Removes are not guarded; a later remove overwrites the user id of one still in flight.
        mRemovingUserId = userId;
        mBaseFrag.restartRequestServer(7, new RemoveFavoriteRequest(UserPreferences.getInstance().getToken(), userId));
    }

    public boolean getIsAddingToFavorites() {
        return mIsAddingToFavorites;
    }

    public void setIsAddingToFavorites(boolean isAddingToFavorites) {
        mIsAddingToFavorites = isAddingToFavorites;
    }

    public int getPositionAddingToFavorite() {
        return mPositionAddingToFavorite;
    }

    public void setPositionAddingToFavorite(int positionAddingToFavorite) {
        mPositionAddingToFavorite = positionAddingToFavorite;
    }

    /** The user the last remove was asked for. */
    public String getRemovingUserId() {
        return mRemovingUserId;
    }
}
