/*
 * Owns the camera thumbnail in the status composer. Tapping it asks the fragment to start image
 * selection. It shows either the default camera icon or a thumbnail decoded from the chosen file,
 * sized to the upload-thumb dimension in both width and height.
 */
package us.dalsano.chat.ui.buzz.list.gui.post.status;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import us.dalsano.chat.R;
import us.dalsano.chat.imageloader.ImageResizer;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.util.LogUtils;

public final class BuzzListImageViewTakeAPhoto {
    private ImageView mImageViewTakeAPhoto;
    private int mImageSize;

    /**
     * Package-private, because it is built by the status composer in this package.
     */
    BuzzListImageViewTakeAPhoto(final View buzzScreenView, final BaseBuzzListFragment baseFrag) {
        // The dimension is read once, here, and is then used as both the target width and the
        // target height for every thumbnail.
        mImageSize = buzzScreenView.getResources().getDimensionPixelSize(R.dimen.upload_buzz_thumb_size);
        mImageViewTakeAPhoto = (ImageView) buzzScreenView.findViewById(R.id.iv_buzz_take_photo);
        mImageViewTakeAPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFrag.selectImageHandler();
            }
        });
    }

    public void setThumbUploadDefault() {
        if (mImageViewTakeAPhoto != null) {
            mImageViewTakeAPhoto.setImageResource(R.drawable.ic_mypage_camera);
        }
    }

    public void setThumbUploadImage(final String fileImagePath) {
        // The requested width and height are both mImageSize, so the decode aims at a square
        // thumbnail of the upload-thumb size.
        Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(fileImagePath, mImageSize, mImageSize, null);
        LogUtils.d("Buzz", "imgPath " + fileImagePath);
        LogUtils.d("Buzz", "thumb " + bitmap);
        mImageViewTakeAPhoto.setImageBitmap(bitmap);
    }
}
