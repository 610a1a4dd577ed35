package us.dalsano.chat.util;

import us.dalsano.chat.R;

/**
 * Online status of other users as the server sends it: 0 offline, 1 in a call, 2 online. A user
 * who waits for voice or video calls can be called even when offline.
 */
public class UserUtils {

    /**
     * The values the server sends.
     */
    private static final int STATUS_OFFLINE = 0;
    private static final int STATUS_IN_CALL = 1;
    private static final int STATUS_ONLINE = 2;

    /** Ranking: online only while waiting for a call, in call as sent, otherwise offline. */
    public static int getProcessedUserStatus(int onlineStatus, boolean isVoiceWaiting, boolean isVideoWaiting) {
        if (onlineStatus == STATUS_IN_CALL) {
            return STATUS_IN_CALL;
        }
        return isVoiceWaiting || isVideoWaiting ? STATUS_ONLINE : STATUS_OFFLINE;
    }

    /** Home and search: online when online or waiting for a call, in call as sent. */
    public static int getProcessedUserStatusHome(int onlineStatus, boolean isVoiceWaiting, boolean isVideoWaiting) {
        if (onlineStatus == STATUS_IN_CALL) {
            return STATUS_IN_CALL;
        }
        return onlineStatus == STATUS_ONLINE || isVoiceWaiting || isVideoWaiting ? STATUS_ONLINE : STATUS_OFFLINE;
    }

    /**
     * Any value other than 1 or 2 shows the offline image.
     */
    public static int getUserStatusImage(int status) {
        if (status == STATUS_ONLINE) {
            return R.drawable.ic_user_status_online;
        }
        return status == STATUS_IN_CALL ? R.drawable.ic_user_status_in_call : R.drawable.ic_user_status_offline;
    }

    /**
     * Home variants of the images; same mapping as getUserStatusImage.
     */
    public static int getUserStatusImageHome(int status) {
        if (status == STATUS_ONLINE) {
            return R.drawable.ic_user_status_home_online;
        }
        return status == STATUS_IN_CALL ? R.drawable.ic_user_status_home_in_call : R.drawable.ic_user_status_home_offline;
    }
}
