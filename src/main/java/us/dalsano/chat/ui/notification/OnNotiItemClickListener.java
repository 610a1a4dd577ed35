package us.dalsano.chat.ui.notification;

import us.dalsano.chat.entity.NotificationItem;

/** Taps in a notification list: on a row, or on the name of the user a row is about. */
public interface OnNotiItemClickListener {

    /**
     * Each list tab decides what a tap on a row does.
     */
    void onClickItem(NotificationItem item);

    /**
     * The base list tab opens this user's profile.
     */
    void onShowProfile(String userId);
}
