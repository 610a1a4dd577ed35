/*
 * Applies a like toggle to the working buzz once the server accepts it: the local like flag and
 * count are flipped, the list is redrawn and the no-refresh listener told. On an error the
 * like-and-comment panel is closed if open, code 40 removes the buzz at the working position, and
 * the error alert is shown.
 */
package us.dalsano.chat.ui.buzz.list.response;

import com.base.FirebaseAnalyticsCount;
import com.base.adjust.AdjustSdk;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.LikeBuzzResponse;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;

class HandleLikeBuzz {

    HandleLikeBuzz() {
    }

    void handleLikeBuzz(final LikeBuzzResponse response, final BaseBuzzListFragment baseFrag) {
        if (response.getCode() == 0) {
            // update item buzz info in ListView
            BuzzListItem item = baseFrag.getBuzzListAdapter().getItem(baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getWorkingBuzzPosition());
            if (item != null) {
                int like = item.getIsLike();
                int likeNumber = item.getLikeNumber();

                // The toggle relies on local state, not the response: 1 becomes 0 with one like
                // fewer, any other value becomes 1 with one more, e.g. unliked with 7 likes turns
                // into liked with 8.
                if (like == 1) {
                    like = 0;
                    likeNumber--;

                } else {
                    like = 1;
                    likeNumber++;

                    // Tracking events are sent only for a new like, never for an unlike.
                    AdjustSdk.trackMomentsLike();
                    FirebaseAnalyticsCount.trackLikeMoment();
                }
                // Keeps the count from going negative when the local value was already 0.
                if (likeNumber < 0) likeNumber = 0;

                item.setIsLike(like);
                item.setLikeNumber(likeNumber);

                baseFrag.getBuzzListAdapter().notifyDataSetChanged();
                if (baseFrag.getOnActionNoRefresh() != null) {
                    // update like in another view
                    baseFrag.getOnActionNoRefresh().onLikeSuccess(item, like, likeNumber);
                }
                return;
            }
        } else {

            if (baseFrag.getOpenLikeAndPostComment()) {
                baseFrag.getBuzzListPost().closeLikeAndPostCommentView();
            }
            //Post is not existed => Remove from list and refresh
            if (response.getCode() == 40) {
                // Uses the same working position as the like request, so it must still refer to
                // that buzz.
                baseFrag.getBuzzListAdapter().remove(baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getWorkingBuzzPosition());
                baseFrag.getBuzzListAdapter().notifyDataSetChanged();
            }

            // The alert is shown for every error code, including after the removal above.
            ErrorApiDialog.showAlert(baseFrag.getActivity(),
                    R.string.common_error,
                    response.getCode());
        }
    }

}
