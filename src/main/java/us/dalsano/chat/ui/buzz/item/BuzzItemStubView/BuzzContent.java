package us.dalsano.chat.ui.buzz.item.BuzzItemStubView;

import android.view.View;

import us.dalsano.chat.entity.BuzzListItem;

/** The content block of a buzz item: a status, a photo or a gift. */
public interface BuzzContent {
    /**
     * The buzz's value is the status text or the gift's image id.
     */
    void updateContentView(BuzzListItem buzzListItem);

    /** A null listener hides the report button. */
    void updateReportButtonState(View.OnClickListener onClickReport);

    void updateClickListener(View.OnClickListener onClickListener);
}
