/*
 * Fills the content stub of a buzz row with the status layout and sets the buzz value as its text.
 * The constructor inflates the stub once, and each later binding only changes the text, the report
 * button and the click listener.
 */
package us.dalsano.chat.ui.buzz.item.BuzzItemStubView;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;

/** Content block of a status: its text. */
final class BuzzContentStatus implements BuzzContent {
    private final TextView mStatus;
    private final View mReportButton;

    BuzzContentStatus(BuzzItemListView buzzListView) {
        ViewStub buzzStubView = buzzListView.findViewById(R.id.buzz_comments_content_view);
        // The layout is set before inflate(); an inflated stub is gone from the row, so only one
        // content block can be built per row.
        buzzStubView.setLayoutResource(R.layout.buzz_content_status);
        View inflated = buzzStubView.inflate();
        mStatus = inflated.findViewById(R.id.buzz_status);
        mReportButton = inflated.findViewById(R.id.iv_buzz_detail_report);
    }

    @Override
    public void updateContentView(BuzzListItem buzzListItem) {
        // The buzz value is shown as given; no loading happens, unlike the gift block.
        mStatus.setText(buzzListItem.getBuzzValue());
    }

    @Override
    public void updateReportButtonState(View.OnClickListener onClickReport) {
        mReportButton.setVisibility(onClickReport == null ? View.GONE : View.VISIBLE);
        mReportButton.setOnClickListener(onClickReport);
    }

    @Override
    public void updateClickListener(View.OnClickListener onClickListener) {
        mStatus.setOnClickListener(onClickListener);
    }
}
