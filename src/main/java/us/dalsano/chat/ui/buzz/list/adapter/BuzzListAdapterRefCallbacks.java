/*
 * Receives per-row actions from the buzz list adapter and turns each one into a navigation, a
 * dialog or a server request issued through the list fragment. Most actions first store the row
 * index in mWorkingBuzzPosition, which the comment listener also sets, so code handling a later
 * dialog or request result can find the buzz it concerns. Server calls go through
 * restartRequestServer with a numeric request code. Favourite toggling is delegated to a helper
 * that the constructor builds once from the same fragment.
 */
package us.dalsano.chat.ui.buzz.list.adapter;

import android.content.Intent;
import android.os.Bundle;

import us.dalsano.chat.connection.request.GetBasicInfoRequest;
import us.dalsano.chat.connection.request.LikeBuzzRequest;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.ChatFragment;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.detail.DetailPictureBuzzActivity;
import us.dalsano.chat.ui.buzz.item.OnActionBuzzListener;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.preferece.FavouritedPrefers;
import us.dalsano.chat.util.preferece.UserPreferences;

public final class BuzzListAdapterRefCallbacks implements OnActionBuzzListener {
    /**
     * Index of the buzz the last action targeted; it starts at 0 and is overwritten by every
     * action that sets it.
     */
    private int mWorkingBuzzPosition = 0;

    private BuzzListAdapter mBuzzListAdapter;

    private BaseBuzzListFragment mBaseFrag;

    private BuzzListAdapterHandleFavorite mBuzzListAdapterHandleFavorite;

    /**
     * Guard for viewDetailPictureAt: it is cleared on the first tap and set back only by
     * setIsButtonEnable, so further taps are ignored until then.
     */
    private boolean isButtonEnable = true;

    BuzzListAdapterRefCallbacks(final BuzzListAdapter buzzListAdapter, final BaseBuzzListFragment baseFrag) {
        mBuzzListAdapter = buzzListAdapter;
        mBaseFrag = baseFrag;
        mBuzzListAdapterHandleFavorite = new BuzzListAdapterHandleFavorite(baseFrag);
    }

    public int getWorkingBuzzPosition() {
        return mWorkingBuzzPosition;
    }

    public void setWorkingBuzzPosition(final int workingBuzzPosition) {
        mWorkingBuzzPosition = workingBuzzPosition;
    }

    public BuzzListAdapterHandleFavorite getBuzzListAdapterHandleFavorite() {
        return mBuzzListAdapterHandleFavorite;
    }

    @Override
    public void deleteBuzzAt(int position) {
        // Nothing is deleted here; a confirmation dialog is shown for the item when it exists.
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        if (mBuzzItem != null) {
            DialogFactory.showDialogConfirmDeleteBuzz(mBuzzItem, mBaseFrag);
        }
    }

    @Override
    public void chatWithUserAt(int position) {
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        if (mBuzzItem != null) {
            ChatFragment frag = ChatFragment.newInstance(mBuzzItem.getUserId(), mBuzzItem.getAvatarId(), mBuzzItem.getUserName(), mBuzzItem.getGender(), true);
            mBaseFrag.replaceFragment(frag, "chat");
        }
    }

    public void setIsButtonEnable(final boolean isButtonEnable) {
        this.isButtonEnable = isButtonEnable;
    }

    @Override
    public void viewDetailPictureAt(int position) {
        if (isButtonEnable) {
            isButtonEnable = false;
            mWorkingBuzzPosition = position;
            BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
            if (mBuzzItem != null) {
                mBaseFrag.callRefresh(mBuzzItem.getBuzzId());
                // The seen count is raised locally and the list redrawn before the picture
                // activity starts, so the row shows the new count at once.
                mBuzzItem.setSeenNumber(mBuzzItem.getSeenNumber() + 1);
                mBuzzListAdapter.notifyDataSetChanged();
                Intent intent = new Intent(mBaseFrag.getActivity(), DetailPictureBuzzActivity.class);
                // ProfilePictureData packs the buzz data into the intent extras that the picture
                // activity receives.
                Bundle bundle = ProfilePictureData.parseDataToBundle(mBuzzItem);
                intent.putExtras(bundle);
                mBaseFrag.getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void viewBuzzDetailAt(int position) {
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        if (mBuzzItem != null) {
            BuzzDetail mFrg = BuzzDetail.newInstance(mBuzzItem.getBuzzId());
            mFrg.showSoftkeyWhenStart(true);
            mBaseFrag.callRefresh(mBuzzItem.getBuzzId());
            mBaseFrag.replaceFragment(mFrg);
        }
    }

    @Override
    public void likeBuzzAt(int position) {
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        if (mBuzzItem != null) {
            // The request carries the toggled state: a buzz already liked (isLike 1) sends 0, and
            // any other value sends 1. The request is issued under code 3.
            int buzzStt = 1; // like
            if (mBuzzItem.getIsLike() == 1) {
                // unlike
                buzzStt = 0;
            }
            LikeBuzzRequest requestData = new LikeBuzzRequest(UserPreferences.getInstance().getToken(), mBuzzItem.getBuzzId(), buzzStt);
            mBaseFrag.restartRequestServer(3, requestData);
        }
    }

    @Override
    public void openLikeAndPostCommentAt(int position) {
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        mBaseFrag.getBuzzListPost().openLikeAndPostCommentView(mBuzzItem);
    }

    @Override
    public void showUserInfoAt(int position) {
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        if (mBuzzItem != null) {
            MyProfileFragment mFrg = MyProfileFragment.newInstance(mBuzzItem.getUserId());
            // The profile gets the list fragment's own target fragment with request code 104, and
            // it is added on top of the list instead of replacing it.
            mFrg.setTargetFragment(mBaseFrag.getTargetFragment(), 104);
            mBaseFrag.addFragment(mFrg);
        }
    }

    @Override
    public void handleFavorite(int position) {
        mWorkingBuzzPosition = position;
        BuzzListItem mBuzzItem = mBuzzListAdapter.getItem(position);
        String targetUserId = mBuzzItem.getUserId();
        FavouritedPrefers favouritedPrefers = FavouritedPrefers.getInstance();
        // Favourite state comes from the locally stored favourites, not from the buzz item: a user
        // who is already stored is removed, and otherwise the user is added.
        boolean isFavorite = favouritedPrefers.hasContainFav(targetUserId);
        if (isFavorite) { //unlike
            mBuzzListAdapterHandleFavorite.executeRemoveFromFavorites(position, targetUserId);
        } else { // like
            mBuzzListAdapterHandleFavorite.executeAddToFavorites(position, targetUserId);
        }
    }

    @Override
    public void reportBuzz() {

    }

    @Override
    public void openImageProfile(BuzzListItem buzz, int position) {

    }

    @Override
    public void chatVideoNow(final int position) {
        // Unlike the other actions, this one does not record the working position; it requests the
        // poster's basic info under request code 12.
        String token = UserPreferences.getInstance().getToken();
        BuzzListItem buzz = mBuzzListAdapter.getItem(position);
        GetBasicInfoRequest requestData =
                new GetBasicInfoRequest(token,
                        buzz.getUserId());
        mBaseFrag.restartRequestServer(12, requestData);
    }
}
