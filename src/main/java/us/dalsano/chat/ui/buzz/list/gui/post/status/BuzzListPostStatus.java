/*
 * Runs the share-my-status composer: a text field, a send button, a photo thumbnail, and an
 * image-upload helper for posts that carry a photo. A picked image arrives through doGetImage,
 * which stores its path and shows the thumbnail. Pressing send either hands this object to the
 * upload helper, when an image is set, or posts the trimmed text as a new buzz. mSelectedImagePath
 * is the state shared across these steps. It decides, together with the text, whether the send
 * button is enabled, and it is cleared once an upload starts.
 */
package us.dalsano.chat.ui.buzz.list.gui.post.status;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.AddBuzzRequest;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.gui.post.BuzzListKeyBoardUtility;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public final class BuzzListPostStatus implements TextWatcher {
    private View mShareMyStatusView;
    private Button mButtonSend;
    private EditText mEditTextStatus;
    private BuzzListKeyBoardUtility mBuzzListKeyBoardUtility;
    private BuzzListImageViewTakeAPhoto mBuzzListImageViewTakeAPhoto;
    private BuzzListUploadImageProgress mBuzzListUploadImageProgress;

    /**
     * Holds the path of the cropped image waiting to be posted. Null or empty means the next post
     * is text only.
     */
    private String mSelectedImagePath;

    public String getSelectedImagePath() {
        return mSelectedImagePath;
    }

    public void setSelectedImagePath(final String selectedImagePath) {
        this.mSelectedImagePath = selectedImagePath;
    }

    public EditText getEditTextStatus() {
        return mEditTextStatus;
    }

    public String getFormattedEditTextStatus() {
        // U+3000 is turned into an ASCII space first, because String.trim does not strip
        // ideographic spaces.
        return mEditTextStatus.getText().toString().replace("\u3000", " ").trim();
    }

    public void setEditTextStatus(final String strContent) {
        this.mEditTextStatus.setText(strContent);
    }

    public View getShareMyStatusView() {
        return mShareMyStatusView;
    }

    public BuzzListImageViewTakeAPhoto getBuzzListImageViewTakeAPhoto() {
        return mBuzzListImageViewTakeAPhoto;
    }

    /**
     * The send button is re-synced because a picked image is enough on its own to enable it.
     */
    public void doGetImage(final String pathCropped) {
        this.setSelectedImagePath(pathCropped);
        mBuzzListImageViewTakeAPhoto.setThumbUploadImage(pathCropped);
        syncShareButton();
    }

    public BuzzListPostStatus(final View buzzScreenView, final BaseBuzzListFragment baseFrag) {
        mBuzzListUploadImageProgress = new BuzzListUploadImageProgress(baseFrag);
        mBuzzListImageViewTakeAPhoto = new BuzzListImageViewTakeAPhoto(buzzScreenView, baseFrag);

        mEditTextStatus = (EditText) buzzScreenView.findViewById(R.id.ed_input_my_status);

        mBuzzListKeyBoardUtility = new BuzzListKeyBoardUtility(baseFrag.getActivity());
        mEditTextStatus.setOnFocusChangeListener(mBuzzListKeyBoardUtility);
        mEditTextStatus.addTextChangedListener(this);

        mShareMyStatusView = buzzScreenView.findViewById(R.id.ll_share_my_status);
        mButtonSend = (Button) mShareMyStatusView.findViewById(R.id.bt_buzz_post_status);
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String strContent = getFormattedEditTextStatus();
                if (!Utility.isContainDirtyWord(baseFrag.getActivity(), "key_time_line", mEditTextStatus)) {
                    // An image takes priority: when a path is set, the text-only branch is skipped
                    // even if text is present.
                    if (mSelectedImagePath != null && mSelectedImagePath.length() > 0) {
                        // upload the selected image together with the status
                        mBuzzListUploadImageProgress.uploadImageToServer(BuzzListPostStatus.this);
                        // Clearing the path right after starting the upload means a second tap
                        // with no new image falls into the text-only branch.
                        mSelectedImagePath = null;
                    } else {
                        //send post only
                        if (strContent.length() > 0) {
                            final String strToken = UserPreferences.getInstance().getToken();
                            // The request carries the stored token and the trimmed text. The input
                            // is cleared only after the request has been handed to the fragment.
                            baseFrag.sendBuzzPost(new AddBuzzRequest(strToken, strContent, 0));
                            mEditTextStatus.setText("");
                        }
                    }
                }

            }
        });
        final TextView mInputAStatus;
        mInputAStatus = (TextView) buzzScreenView.findViewById(R.id.tv_buzz_input_a_status);
        // The placeholder only opens the composer, with type 0. Long presses are turned off, so a
        // tap is its only action.
        mInputAStatus.setLongClickable(false);
        mInputAStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseFrag.getBuzzListPost().openShareMyStatusView(0);
            }
        });

        // This is a second entry point to image selection, using the same fragment handler as
        // tapping the thumbnail.
        ImageButton ibTakeAPhoto = (ImageButton) buzzScreenView.findViewById(R.id.ib_buzz_take_a_photo);
        ibTakeAPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFrag.selectImageHandler();
            }
        });

    }

    /**
     * Shows the composer and focuses the input. Types 0 and 1 also clear earlier text, and any
     * other type keeps it. The button is re-synced because the text or the image may have changed
     * while the composer was hidden.
     */
    public void resetView(final int type) {
        mShareMyStatusView.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
            case 1:
                mEditTextStatus.setText("");
                break;
        }

        mEditTextStatus.requestFocus();
        syncShareButton();
    }

    public void afterTextChanged(final Editable s) {

    }

    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // hasNewSharedBuzz sets the enabled state first, then syncShareButton recomputes it from
        // the raw text length and the image path. The state set by syncShareButton is the one that
        // stays.
        final boolean bShareStatus = hasNewSharedBuzz(mSelectedImagePath, s.toString());
        mButtonSend.setEnabled(bShareStatus);
        syncShareButton();
    }

    private void syncShareButton() {
        // The raw length is checked with no trimming, so a field holding only spaces still enables
        // the button.
        if (mEditTextStatus.getText().length() <= 0 && TextUtils.isEmpty(mSelectedImagePath)) {
            mButtonSend.setEnabled(false);
        } else {
            mButtonSend.setEnabled(true);
        }
    }

    private boolean hasNewSharedBuzz(final String imageFilePath, final String status) {
        boolean bShareStatus;
        if (imageFilePath != null && imageFilePath.trim().length() > 0) {
            bShareStatus = true;
        } else {
            if (status == null || status.replace("\u3000", " ").trim().length() <= 0) {
                bShareStatus = false;
            } else {
                bShareStatus = true;
            }
        }
        return bShareStatus;
    }

}
