/*
 * Mutable data holder for one row of a ranking list. A row is either a time header or a user
 * entry. The four-argument constructor builds a header with only a time range, the header flag and
 * a ranking type. The no-argument constructor plus the setters builds a user entry. No field is
 * checked or derived from another, so callers must keep them consistent.
 */
package us.dalsano.chat.entity;

public class Ranking {

    private String user_id;
    private String ava_id;
    private String user_name;
    private String last_login;
    private String bir;
    private boolean video_call_waiting;
    private boolean voice_call_waiting;
    private int rank;
    private boolean isNewTop;
    private int previous_rank;
    /**
     * fromTime and toTime are plain strings with no parsing or ordering check, so the class never
     * verifies that fromTime comes before toTime.
     */
    private String fromTime;
    private String toTime;
    private boolean isHeaderTime;
    private int rankingType;
    private int flag;
    private boolean isOnline;
    private int onlineStatus;



    /**
     * The argument order is header flag, fromTime, toTime, then ranking type. Every user field
     * stays null, false or 0 here, so a header row has no user_id, name or rank.
     */
    public Ranking(boolean isHeaderTime,String fromTime, String toTime, int rankingType) {
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.isHeaderTime = isHeaderTime;
        this.rankingType = rankingType;
    }

    /**
     * Leaves every field at its default: strings null, booleans false (so isHeaderTime is false)
     * and ints 0.
     */
    public Ranking() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAva_id() {
        return ava_id;
    }

    public void setAva_id(String ava_id) {
        this.ava_id = ava_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getBir() {
        return bir;
    }

    public void setBir(String bir) {
        this.bir = bir;
    }

    public boolean isVideo_call_waiting() {
        return video_call_waiting;
    }

    public void setVideo_call_waiting(boolean video_call_waiting) {
        this.video_call_waiting = video_call_waiting;
    }

    public boolean isVoice_call_waiting() {
        return voice_call_waiting;
    }

    public void setVoice_call_waiting(boolean voice_call_waiting) {
        this.voice_call_waiting = voice_call_waiting;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isNewTop() {
        return isNewTop;
    }

    /**
     * Writes the isNewTop field. The isNewTop and setNewTop names drop the "is" prefix in the
     * usual bean style.
     */
    public void setNewTop(boolean newTop) {
        isNewTop = newTop;
    }

    /**
     * Defaults to 0 when never set, so an unset previous rank reads the same as an explicit 0.
     */
    public int getPrevious_rank() {
        return previous_rank;
    }

    public void setPrevious_rank(int previous_rank) {
        this.previous_rank = previous_rank;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public boolean isHeaderTime() {
        return isHeaderTime;
    }

    public void setHeaderTime(boolean headerTime) {
        isHeaderTime = headerTime;
    }

    public int getRankingType() {
        return rankingType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Pairs with getRankingType above. It is the only way besides the header constructor to set
     * the type.
     */
    public void setRankingType(int rankingType) {
        this.rankingType = rankingType;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * isOnline and onlineStatus are independent fields, so setting one does not change the other.
     * Callers must update both if both are read.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
