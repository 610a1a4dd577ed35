/*
 * Callback that receives the person whose item was tapped.
 */
package us.dalsano.chat.ui.search;

import us.dalsano.chat.entity.MeetPeople;

public interface OnItemClickListener {
    void onClickItem(MeetPeople user);
}
