package us.dalsano.chat.ui.message_list;

import us.dalsano.chat.R;

/** The message list's tabs: every conversation, or those where both users wrote (matched). */
public enum FilterTypeMessage {
    /**
     * Declaration order is the tab order of MessageListViewPagerAdapter.
     */
    ALL(R.string.message_list_all),
    MATCH_ED(R.string.message_list_matched);

    private final int mTitle;

    FilterTypeMessage(int title) {
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }
}
