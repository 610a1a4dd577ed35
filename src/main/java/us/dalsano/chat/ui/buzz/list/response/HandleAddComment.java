/*
 * Handles the server's answer to posting a comment. On success it saves the returned point
 * balance, closes the comment bar if it is open, records the new comment id, reloads the list from
 * the first page and counts the event in analytics. Code 70 sends the user to a point purchase
 * screen, and any other code shows an error dialog.
 */
package us.dalsano.chat.ui.buzz.list.response;

import com.base.FirebaseAnalyticsCount;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.response.AddCommentResponse;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.point.BuyPointDialogActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

class HandleAddComment
{
	void handleAddComment(final AddCommentResponse response, final BaseBuzzListFragment baseFrag)
	{
		if (response.getCode() == 0)
		{
			// The point balance returned with the response replaces the stored one, so later point
			// checks use the balance after this comment's cost.
			UserPreferences.getInstance().saveNumberPoint(response.getPoint());

			if (baseFrag.getOpenLikeAndPostComment())
			{
				baseFrag.getBuzzListPost().closeLikeAndPostCommentView();
			}
			baseFrag.setNewCommentID(response.getCommentId());


			// The adapter is emptied first so the reload fills the list from the first page rather
			// than adding to old items.
			baseFrag.getBuzzListAdapter().clearAllData();
			baseFrag.startRequestServer(baseFrag.getBuzzFirstSkip(), baseFrag.getBuzzTake());
			FirebaseAnalyticsCount.trackCommentMoment();
		}
		else if (response.getCode() == 70) // not enough points
		{
			// Code 70 sends users of type 0 and other users to different top-up screens.
			if(UserPreferences.getInstance().getUserType() == 0) {
				baseFrag.replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT));
			} else {
				BuyPointDialogActivity.newInstance(baseFrag.getActivity(),5);
			}
		}
		else
		{
			// The raw server code is passed to the dialog along with the generic error title.
			ErrorApiDialog.showAlert(baseFrag.getActivity(), R.string.common_error, response.getCode());
		}
	}
}
