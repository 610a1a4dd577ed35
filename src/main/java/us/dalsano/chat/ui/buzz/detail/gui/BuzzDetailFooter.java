/*
 * Runs the comment input bar under the buzz detail list: an edit text and a send button.
 * mInputType decides whether a send posts a new comment on the buzz or a reply to BuzzDetail's
 * current comment id. setInputCommentHint sets both the mode and the hint, so changing the hint
 * also changes the mode. A send, or hiding the keyboard while replying, puts the bar back into
 * comment mode. The send button is enabled only while the text holds something other than
 * whitespace.
 */
package us.dalsano.chat.ui.buzz.detail.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.customeview.SendCommentEditTextView;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;

public final class BuzzDetailFooter implements SendCommentEditTextView.OnHiddenKeyboardListener {

    private BuzzDetail mBuzzDetail;
    /**
     * New input starts as a plain comment. onReplyComment switches it to reply mode through
     * setInputCommentHint.
     */
    private int mInputType = INPUT_TYPE_COMMENT;
    private SendCommentEditTextView mEtInputComment;
    private Button mBtnAddComment;
    private View mBuzzDetailFooterView;
    /**
     * Used only to build the hint. A value of 0 selects the free-comment hint instead of the point
     * hint.
     */
    private int mCommentPoint;

    public final static int INPUT_TYPE_COMMENT = 0;
    public final static int INPUT_TYPE_SUB_COMMENT = 1;

    public int getInputType() {
        return mInputType;
    }

    public void setInputType(final int inputType) {
        this.mInputType = inputType;
    }

    View getBuzzDetailFooterView() {
        return mBuzzDetailFooterView;
    }

    public SendCommentEditTextView getEtInputComment() {
        return mEtInputComment;
    }

    public void setCommentPoint(int point) {
        this.mCommentPoint = point;
    }

    BuzzDetailFooter(final View parentView, final BuzzDetail buzzDetail) {
        super();
        this.mBuzzDetail = buzzDetail;

        this.mBuzzDetailFooterView = parentView.findViewById(R.id.cv_buzz_footer);

        //set up edittext comment
        mEtInputComment = (SendCommentEditTextView) mBuzzDetailFooterView.findViewById(
                R.id.edt_buzz_detail_input_comment);
        // Registers this object so that onHiddenKeyboard runs when the keyboard is dismissed.
        mEtInputComment.setOnHiddenKeyboardListener(mBuzzDetail.getContext(), this);
        mEtInputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state is checked again on every edit, so it follows the current text.
                setBtnAddCommentState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        mBtnAddComment = (Button) this.mBuzzDetailFooterView.findViewById(R.id.bt_buzz_detail_add_comment);
        mBtnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBuzzDetailComment();
            }
        });

        // Sets the initial state, which is disabled while the field is empty.
        setBtnAddCommentState();
    }

    private void addBuzzDetailComment() {
        // If the dirty-word check matches, the send stops here and the text stays in the field.
        if (Utility.isContainDirtyWord(this.mBuzzDetail.getActivity(), "key_time_line", this.mEtInputComment)) {
            return;
        }

        // String.trim only strips characters up to U+0020, so each ideographic space (U+3000)
        // becomes a normal space first. A field of two ideographic spaces becomes "" and nothing
        // is sent.
        String comment = this.mEtInputComment.getText().toString().replace("\u3000", " ").trim();
        if (comment.length() == 0) {
            return;
        }
        // In reply mode, the target is the comment id last stored in BuzzDetail.
        if (mInputType == INPUT_TYPE_COMMENT) {
            BuzzDetailOnEditorAction.startRequestAddComment(this.mBuzzDetail, comment);
        } else if (mInputType == INPUT_TYPE_SUB_COMMENT) {
            BuzzDetailOnEditorAction.startRequestAddSubComment(this.mBuzzDetail, this.mBuzzDetail.getCommentId(),
                    comment, this.mBuzzDetail.getBuzzId());
        }
        // After a send the field is cleared, the keyboard is hidden, and the mode goes back to a
        // plain comment. A reply therefore covers a single send.
        this.mEtInputComment.setText("");
        // hide keyboard
        Utility.hideSoftKeyboard(this.mBuzzDetail.getActivity());
        setInputCommentHint(INPUT_TYPE_COMMENT);
    }

    private void setBtnAddCommentState() {
        // The length check passes for a field of spaces, but the trim check then disables the
        // button for it.
        if (this.mEtInputComment.getText().length() > 0
                && !this.mEtInputComment.getText().toString().trim().isEmpty()) {
            this.mBtnAddComment.setEnabled(true);
        } else {
            this.mBtnAddComment.setEnabled(false);
        }
    }

    /**
     * The editor action handler returns true for every action, so it consumes them all and only an
     * OK press sends. The field loses focus, and the keyboard appears after 500 ms only in reply
     * mode or when BuzzDetail asks for it at start.
     */
    void updateFooterView() {
        mEtInputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (BuzzDetailOnEditorAction.isOkClickedOnKeyBoard(actionId, event)) {
                    addBuzzDetailComment();
                }
                return true;
            }
        });
        // Do not focus edit comment when go to buzz detail fragment
        mEtInputComment.clearFocus();
        if (mInputType == INPUT_TYPE_SUB_COMMENT || mBuzzDetail.getShowSoftkeyWhenStart()) {
            Utility.showDelayKeyboard(mEtInputComment, 500);
        }
    }

    /**
     * Applies the hint again for the current mode, for example after setCommentPoint changes the
     * point.
     */
    public void setDefaultInputCommentHint() {
        setInputCommentHint(mInputType);
    }

    /**
     * The mode is stored even when the edit text is not yet set up, and only the hint is skipped.
     */
    public void setInputCommentHint(int inputType) {
        mInputType = inputType;
        if (mEtInputComment == null) {
            return;
        }
        LogUtils.e("point", "commentPoint1: " + mCommentPoint);

        // The point hint appears only in comment mode, with a nonzero point, and when getMyId
        // differs from getUserId. MessageFormat places mCommentPoint into the resource string.
        if (inputType == INPUT_TYPE_COMMENT && mCommentPoint != 0 && !mBuzzDetail.getMyId().equals(mBuzzDetail.getUserId())) {
            String strHint = MessageFormat.format(mBuzzDetail.getResources().getString(
                    R.string.timeline_comment_point_hint), mCommentPoint);
            mEtInputComment.setHint(strHint);

        } else if (inputType == INPUT_TYPE_SUB_COMMENT) {
            mEtInputComment.setHint(mBuzzDetail.getResources().getString(R.string.timeline_reply_point_hint));
        } else {
            mEtInputComment.setHint(mBuzzDetail.getResources().getString(R.string.timeline_comment_hint_free));
        }
    }

    @Override
    public void onHiddenKeyboard() {
        // Hiding the keyboard during a reply drops the reply target, and the bar goes back to
        // comment mode.
        if (mInputType == INPUT_TYPE_SUB_COMMENT) {
            setInputCommentHint(INPUT_TYPE_COMMENT);
        }
    }
}
