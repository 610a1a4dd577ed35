/*
 * Drives the comment bar under a buzz. It finds the comment input and send button inside the
 * like-and-comment layout and sets the input's hint for each buzz. The send button is enabled only
 * while the input holds non-blank text. Sending can start from the send button or from the
 * keyboard's Enter key or send action, and both paths go through sendComment, which runs the
 * dirty-word check before handing trimmed text to the fragment. setUpCommentView is meant to run
 * each time the bar is opened for a buzz, because it clears old text and focuses the input.
 */
package us.dalsano.chat.ui.buzz.list.gui.post.comment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.gui.post.BuzzListKeyBoardUtility;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public final class BuzzListWriteNewComment implements TextView.OnEditorActionListener, TextWatcher {

    private BaseBuzzListFragment mBaseFrag;
    private LinearLayout mLikeAndPostCommentView;
    private EditText mEditTextComment;
    private Button mBtnSendComment;

    public EditText getEditTextComment() {
        return mEditTextComment;
    }

    public BuzzListWriteNewComment(final View buzzScreenView, final BaseBuzzListFragment baseFrag) {
        this.mBaseFrag = baseFrag;

        mLikeAndPostCommentView = (LinearLayout) buzzScreenView.findViewById(R.id.ll_like_and_post_comment);
        mEditTextComment = (EditText) mLikeAndPostCommentView.findViewById(R.id.ed_buzz_input_comment);
        // This object is registered as both the editor-action listener and the text watcher, so
        // keyboard sends and button enabling are handled by the methods below.
        mEditTextComment.setOnEditorActionListener(BuzzListWriteNewComment.this);
        mEditTextComment.addTextChangedListener(BuzzListWriteNewComment.this);
        BuzzListKeyBoardUtility buzzListKeyBoardUtility;
        buzzListKeyBoardUtility = new BuzzListKeyBoardUtility(baseFrag.getActivity());
        // Focus changes on the comment input are passed to a keyboard helper built from the
        // fragment's activity.
        mEditTextComment.setOnFocusChangeListener(buzzListKeyBoardUtility);
        mBtnSendComment = (Button) mLikeAndPostCommentView.findViewById(R.id.bt_buzz_list_send_comment);
        mBtnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    /**
     * The value is one of the View visibility constants, such as View.VISIBLE or View.GONE, and
     * applies to the whole like-and-comment layout, not just the input.
     */
    public void visibleCommentBar(int visibility) {
        if (mLikeAndPostCommentView != null) {
            mLikeAndPostCommentView.setVisibility(visibility);
        }
    }

    public void setUpCommentView(final BuzzListItem buzz) {
        mEditTextComment.setText("");

        String userId = UserPreferences.getInstance().getUserId();
        LogUtils.e("point", "commentPoint1: " + buzz.getCommentPoint());
        // Commenting is free when the buzz charges zero points or the current user wrote it. For
        // example, someone else's buzz with a comment point of 10 gets the point hint, with 10
        // passed to MessageFormat as argument 0.
        if (buzz.getCommentPoint() == 0 || userId.equals(buzz.getUserId())) {
            mEditTextComment.setHint(mBaseFrag.getResources().getString(R.string.timeline_comment_hint_free));
        } else {
            String price = mBaseFrag.getResources().getString(R.string.timeline_comment_point_hint);
            mEditTextComment.setHint(MessageFormat.format(price, buzz.getCommentPoint()));
        }
        mEditTextComment.requestFocus();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A send happens for a non-null Enter key event or for the IME send action.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEND) {
            sendComment();
        }
        // Returning true consumes the action even when nothing was sent.
        return true;
    }

    private void sendComment() {
        if (!Utility.isContainDirtyWord(mBaseFrag.getActivity(), "key_time_line", mEditTextComment)) {
            // Ideographic spaces (U+3000) become ASCII spaces before trim, because String.trim
            // only strips characters up to U+0020. A comment made only of full-width spaces
            // therefore ends up empty and is not sent.
            String content = mEditTextComment.getText().toString().replace("\u3000", " ").trim();
            if (content.length() != 0) {
                mBaseFrag.sendComment(content);
                // Clearing the input fires onTextChanged, which disables the send button again.
                mEditTextComment.setText("");
                Utility.hideSoftKeyboard(mBaseFrag.getContext());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This trim keeps full-width spaces, so input made only of U+3000 enables the button,
        // while sendComment treats that input as empty.
        if (count >= 0 && !mEditTextComment.getText().toString().trim().isEmpty()) {
            //Enable send button here
            mBtnSendComment.setEnabled(Boolean.TRUE);
        } else {
            //Disable send button here
            mBtnSendComment.setEnabled(Boolean.FALSE);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
