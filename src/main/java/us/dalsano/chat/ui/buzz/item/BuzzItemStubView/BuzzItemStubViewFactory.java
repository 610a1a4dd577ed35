/*
 * Chooses and inflates the content view for a buzz list item from its content type: 0 is status, 1
 * is image and 2 is gift. Any other type returns null without inflating, so callers must handle
 * null.
 */
package us.dalsano.chat.ui.buzz.item.BuzzItemStubView;

import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;

public final class BuzzItemStubViewFactory {
    public static BuzzContent inflateStubView(BuzzItemListView buzzListView, int contentType,
                                              BuzzListItem buzzListItem) {
        BuzzContent buzzContent = null;
        if (contentType == 0) {
            buzzContent = new BuzzContentStatus(buzzListView);
        } else if (contentType == 2) {
            buzzContent = new BuzzContentGift(buzzListView);
        } else if (contentType == 1) {
            buzzContent = new BuzzContentImage(buzzListView);
        }

        return buzzContent;
    }
}
