package us.dalsano.chat.ui.message_list;

/**
 * Calls carry no row, so a listener can only count marks.
 */
public interface OnMarkDeleteListener {
    /** A row was marked (true) or unmarked for deletion. */
    void onMarkDelete(boolean isMarked);
}
