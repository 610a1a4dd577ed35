/*
 * Uploads the picked image as image kind 2, sending the file's MD5 with it. ImageUploader then
 * calls back here. The start callback shows a progress dialog, and success or failure dismisses
 * it. Success posts an image buzz through the fragment with the id the server returned; failure
 * shows an error alert with the failure code.
 */
package us.dalsano.chat.ui.buzz.list.gui.post.status;

import android.app.ProgressDialog;

import java.io.File;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.AddBuzzRequest;
import us.dalsano.chat.connection.request.UploadImageRequest;
import us.dalsano.chat.connection.response.UploadImageResponse;
import us.dalsano.chat.imageloader.ImageUploader;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Posts a photo: uploads the chosen image, then posts a buzz of it, with a progress dialog meanwhile. */
public final class BuzzListUploadImageProgress implements ImageUploader.UploadImageProgress {
    private static final int IMAGE_KIND_BUZZ = 2;
    private static final int BUZZ_TYPE_IMAGE = 1;

    private final BaseBuzzListFragment mBaseFrag;
    private ProgressDialog mProgressDialog;

    BuzzListUploadImageProgress(BaseBuzzListFragment baseFrag) {
        mBaseFrag = baseFrag;
    }

    void uploadImageToServer(BuzzListPostStatus postStatus) {
        File image = new File(postStatus.getSelectedImagePath());
        String token = UserPreferences.getInstance().getToken();
        // The file is built from the path the status form chose and is not checked here before the
        // upload starts.
        new ImageUploader(this).execute(new UploadImageRequest(token, IMAGE_KIND_BUZZ, image,
                ImageUtil.getMD5EncryptedString(image)));
    }

    @Override
    public void uploadImageStart() {
        // The dialog is created here, and the success and fail callbacks dismiss it, so those need
        // this callback to have run first.
        mProgressDialog = ProgressDialog.show(mBaseFrag.getActivity(), null, mBaseFrag.getString(R.string.buzz_uploading));
    }

    @Override
    public void uploadImageSuccess(UploadImageResponse response) {
        mProgressDialog.dismiss();
        // The new buzz refers to the uploaded image by the id in the response and has buzz type 1.
        mBaseFrag.sendBuzzPost(new AddBuzzRequest(UserPreferences.getInstance().getToken(), response.getImgId(),
                BUZZ_TYPE_IMAGE));
    }

    @Override
    public void uploadImageFail(int code) {
        mProgressDialog.dismiss();
        ErrorApiDialog.showAlert(mBaseFrag.getActivity(), R.string.common_error, code);
    }
}
