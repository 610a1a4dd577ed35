/*
 * Holds a background call's start time, type and announcing message id, and writes them into a
 * Parcel and back so they can travel between Android components.
 */
package us.dalsano.chat.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A call kept running in the background: when it started, its type (2 video, 3 voice) and the id
 * of the chat message that announced it.
 */
public class BGCallInfo implements Parcelable {
    /**
     * The only field that can change, through setBgCallStartTime.
     */
    private long bgCallStartTime;
    private final int callType;
    private final String mStartedMessageId;

    public BGCallInfo(long bgCallStartTime, int callType, String startedMessageId) {
        this.bgCallStartTime = bgCallStartTime;
        this.callType = callType;
        this.mStartedMessageId = startedMessageId;
    }

    private BGCallInfo(Parcel in) {
        // Reads in the order writeToParcel writes: long, int, string. Changing one order without
        // the other mixes up the fields.
        this(in.readLong(), in.readInt(), in.readString());
    }

    public long getBgCallStartTime() {
        return bgCallStartTime;
    }

    public void setBgCallStartTime(long bgCallStartTime) {
        this.bgCallStartTime = bgCallStartTime;
    }

    public int getCallType() {
        return callType;
    }

    public String getStartedMessageId() {
        return mStartedMessageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bgCallStartTime);
        dest.writeInt(callType);
        dest.writeString(mStartedMessageId);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Creator<BGCallInfo> CREATOR = new Creator<BGCallInfo>() {
        @Override
        public BGCallInfo createFromParcel(Parcel in) {
            return new BGCallInfo(in);
        }

        @Override
        public BGCallInfo[] newArray(int size) {
            return new BGCallInfo[size];
        }
    };
}
