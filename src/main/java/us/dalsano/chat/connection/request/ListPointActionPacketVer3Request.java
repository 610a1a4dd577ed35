/*
 * Sent as list_point_action_packet_ver_3 with the token, a device type, an action type and the
 * application id.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the point packages sold for an action (9 buying points) in an application. */
public class ListPointActionPacketVer3Request extends RequestParams {
    /**
     * device_type and action_type are plain int codes, passed through without any checks.
     */
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("action_type")
    private int actionType;
    @SerializedName("application_id")
    private String applicationId;

    /**
     * Two adjacent int parameters, deviceType then actionType, so swapping them still compiles.
     */
    public ListPointActionPacketVer3Request(String token, int deviceType, int actionType, String applicationId) {
        this.api = "list_point_action_packet_ver_3";
        this.token = token;
        this.deviceType = deviceType;
        this.actionType = actionType;
        this.applicationId = applicationId;
    }
}
