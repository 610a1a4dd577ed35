package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A page of the signed-in user's notifications, newest first: up to take of those older than
 * timeStamp (yyyyMMddHHmmss, GMT), or the newest when it is null. markRead marks them read.
 */
public class NotificationRequest extends RequestParams {
    @SerializedName("time_stamp")
    private String timeStamp;
    @SerializedName("take")
    private int take;
    @SerializedName("mark_read")
    private boolean markRead;

    /**
     * timeStamp is sent as given; the format named above is not checked. Pass the oldest shown
     * time stamp to get the next older page.
     */
    public NotificationRequest(String timeStamp, int take, boolean markRead) {
        this.api = "list_notification";
        // The token is read from preferences at build time.
        this.token = UserPreferences.getInstance().getToken();
        this.timeStamp = timeStamp;
        this.take = take;
        this.markRead = markRead;
    }
}
