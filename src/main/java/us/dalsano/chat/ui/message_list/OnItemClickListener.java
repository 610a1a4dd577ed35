/*
 * Implemented by MessageListFragment to receive taps on conversation rows.
 */
package us.dalsano.chat.ui.message_list;

import us.dalsano.chat.entity.ConversationItem;

public interface OnItemClickListener {
    void onItemClick(ConversationItem item);
}
