/*
 * Fills the content stub of a buzz row with the gift layout and shows the gift's picture in it.
 * Glide loads that picture from an image address built from the stored token, the buzz value and
 * image kind 9. The constructor inflates the stub once and keeps the picture and report button,
 * which each later binding of a buzz reuses.
 */
package us.dalsano.chat.ui.buzz.item.BuzzItemStubView;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Content block of a gift buzz: the picture of the gift, whose id is the buzz's value. */
final class BuzzContentGift implements BuzzContent {
    private static final int IMAGE_KIND_GIFT = 9;

    private final ImageView mGift;
    private final View mReportButton;

    BuzzContentGift(BuzzItemListView buzzListView) {
        ViewStub buzzStubView = buzzListView.findViewById(R.id.buzz_comments_content_view);
        // The layout has to be set before inflate(); after inflating, the stub leaves the row, so
        // this constructor can succeed only once for a given row.
        buzzStubView.setLayoutResource(R.layout.buzz_content_gift);
        View inflated = buzzStubView.inflate();
        mGift = inflated.findViewById(R.id.buzz_gift);
        mReportButton = inflated.findViewById(R.id.iv_buzz_detail_report);
    }

    @Override
    public void updateContentView(BuzzListItem buzzListItem) {
        String token = UserPreferences.getInstance().getToken();
        Glide.with(mGift).load(new ImageRequest(token, buzzListItem.getBuzzValue(), IMAGE_KIND_GIFT).toURL()).into(mGift);
    }

    @Override
    public void updateReportButtonState(View.OnClickListener onClickReport) {
        // A null listener gives GONE, so the hidden button also takes no room; the same null then
        // clears any earlier click handler.
        mReportButton.setVisibility(onClickReport == null ? View.GONE : View.VISIBLE);
        mReportButton.setOnClickListener(onClickReport);
    }

    @Override
    public void updateClickListener(View.OnClickListener onClickListener) {
        mGift.setOnClickListener(onClickListener);
    }
}
