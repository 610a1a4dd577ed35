/*
 * Fills the content stub of one buzz list item with an image post. The constructor inflates the
 * buzz_content_image layout into the item's stub, sizes the photo and its approval label, and
 * keeps the views. updateContentView then binds one BuzzListItem: it toggles the approval label,
 * warms Picasso's cache with the S3 URL and passes the original-size URL and the progress bar to
 * ImageUtil. The report button and photo click listeners are set separately by the list view.
 */
package us.dalsano.chat.ui.buzz.item.BuzzItemStubView;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.preferece.UserPreferences;

final class BuzzContentImage implements BuzzContent {
    private View mInflatedView;

    private ImageView mShareImageViewPhoto;
    private TextView mShareImageViewPhotoUnapproved;

    private ImageView mReportButton;
    private ProgressBar progressBar;

    /**
     * A ViewStub inflates only once, so one instance serves each item view and later rebinding
     * goes through updateContentView.
     */
    BuzzContentImage(BuzzItemListView buzzListView) {
        ViewStub buzzStubView = buzzListView.findViewById(R.id.buzz_comments_content_view);
        buzzStubView.setLayoutResource(R.layout.buzz_content_image);
        mInflatedView = buzzStubView.inflate();
        initImageContent(mInflatedView);
    }

    private void initImageContent(final View inflated) {
            mShareImageViewPhoto = inflated.findViewById(R.id.buzz_image);
            mShareImageViewPhotoUnapproved = inflated.findViewById(R.id.buzz_image_status);
            mReportButton = inflated.findViewById(R.id.iv_buzz_detail_report);
            progressBar = inflated.findViewById(R.id.progressBar);

            // Both views span the full width, and their height follows the screen width. Each view
            // gets its own params object from a separate call.
            mShareImageViewPhoto.setLayoutParams(getLayoutParams(inflated));
            mShareImageViewPhotoUnapproved.setLayoutParams(getLayoutParams(inflated));
    }

    /**
     * Height comes from the screen, not the parent: a 1080 px wide display gives 1080 * 1.4 = 1512
     * px. The context must be an Activity or the cast throws ClassCastException.
     */
    private ConstraintLayout.LayoutParams getLayoutParams(final View inflated) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) inflated.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        return new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int) (width * 1.4));
    }

    @Override
    public void updateContentView(BuzzListItem buzzListItem) {
        // Only an approval value of exactly 0 shows the status label; any other value hides it.
        mShareImageViewPhotoUnapproved.setVisibility(buzzListItem.getIsApproved() == 0 ? View.VISIBLE : View.GONE);
        mShareImageViewPhoto.setVisibility(View.VISIBLE);

        String token = UserPreferences.getInstance().getToken();
        ImageRequest imageRequest = new ImageRequest(token, buzzListItem.getBuzzValue(), 2, buzzListItem.getImgS3Url());

        // fetch() downloads the thumbnail URL into Picasso's cache without a target, while the
        // view itself shows the original-size URL.
        Picasso.get().load(buzzListItem.getImgS3Url()).fetch();
        ImageUtil.loadBuzzImage2(mShareImageViewPhoto, progressBar, buzzListItem.getImgS3UrlOriginal());
    }

    @Override
    public void updateReportButtonState(View.OnClickListener onClickReport) {
        // A null listener hides the button, and null is still passed on so no earlier handler
        // stays attached.
        if (onClickReport == null) {
            mReportButton.setVisibility(View.GONE);
        } else {
            mReportButton.setVisibility(View.VISIBLE);
        }

        mReportButton.setOnClickListener(onClickReport);
    }

    @Override
    public void updateClickListener(View.OnClickListener onClickListener) {
        if (mShareImageViewPhoto != null) {
            mShareImageViewPhoto.setOnClickListener(onClickListener);
        }
    }

    private int convertPixelsToDp(int px){
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
}
