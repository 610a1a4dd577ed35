/*
 * Static helpers for the detail's comment field: isOkClickedOnKeyBoard decides whether an editor
 * event should send, and the two start methods fire the comment or the reply request under
 * BuzzDetail's public loader ids. BuzzDetail then parses the answer as an AddCommentResponse,
 * saves the points and reloads.
 */
package us.dalsano.chat.ui.buzz.detail.gui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import us.dalsano.chat.connection.request.AddCommentRequest;
import us.dalsano.chat.connection.request.AddSubCommentRequest;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Sends what the detail's comment field holds, as a comment or as a reply. */
final class BuzzDetailOnEditorAction {

    /** The keyboard's send action, or Enter pressed down. */
    static boolean isOkClickedOnKeyBoard(int actionId, KeyEvent event) {
        // event can be null for editor actions; only the key-down of Enter counts, so one press
        // does not send twice.
        return actionId == EditorInfo.IME_ACTION_SEND
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    static void startRequestAddComment(BuzzDetail buzzDetail, String comment) {
        buzzDetail.restartRequestServer(BuzzDetail.LOADER_ADD_COMMENT,
                new AddCommentRequest(UserPreferences.getInstance().getToken(), buzzDetail.getBuzzId(), comment));
    }

    /**
     * The arguments come in a different order from the request's: the request takes the buzz id
     * before the comment id.
     */
    static void startRequestAddSubComment(BuzzDetail buzzDetail, String commentId, String comment, String buzzId) {
        buzzDetail.restartRequestServer(BuzzDetail.LOADER_ADD_SUB_COMMENT,
                new AddSubCommentRequest(UserPreferences.getInstance().getToken(), buzzId, commentId, comment));
    }
}
