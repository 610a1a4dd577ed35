/*
 * Holds one rank's display resources, point range and next-rank label in mutable fields, set
 * through the constructor and read or replaced through getter and setter pairs.
 */
package us.dalsano.chat.ui.ranking.data;

import android.util.Pair;

public class RankingModel {
    /**
     * Android resource id for the rank icon; RankingData passes 0 where a rank has no frame,
     * rank-up icon or rank-up text.
     */
    private int resIcon;
    private int resFrameAvatar;

    private int resIconRankUp;
    private int resBackgroundRankUp;
    private String name;
    private int resName;
    /**
     * Lower point bound of the rank; pointNextRank holds the bound where the next rank starts, so
     * Silver spans 200000 to 500000, and Legend stores 0 because no rank follows.
     */
    private int pointRequire;
    private int pointNextRank;

    /**
     * Width and height of the rank icon, 38 by 38 for most ranks.
     */
    private Pair<Integer, Integer> iconListMyRankSize;

    private int resTextRankUp;
    /**
     * Display name of the following rank, or MAX for the last rank.
     */
    private String textNextRank;

    /**
     * Argument order differs from field order: the string resource resName comes before the
     * display name, and the icon size pair is passed last.
     */
    public RankingModel(int resIcon, int resFrameAvatar,
                        int resIconRankUp, int resBackgroundRankUp,
                        int resName, String name,
                        int pointRequire, int pointNextRank,
                        int resTextRankUp, String textNextRank,
                        Pair<Integer, Integer> iconListMyRankSize
    ) {
        this.resIcon = resIcon;
        this.resFrameAvatar = resFrameAvatar;
        this.resIconRankUp = resIconRankUp;
        this.resBackgroundRankUp = resBackgroundRankUp;
        this.resName = resName;
        this.name = name;
        this.pointRequire = pointRequire;
        this.pointNextRank = pointNextRank;
        this.resTextRankUp = resTextRankUp;
        this.textNextRank = textNextRank;
        this.iconListMyRankSize = iconListMyRankSize;
    }

    public int getResIcon() {
        return resIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public int getResName() {
        return resName;
    }

    public void setResName(int resName) {
        this.resName = resName;
    }

    public int getPointNextRank() {
        return pointNextRank;
    }

    public void setPointNextRank(int pointNextRank) {
        this.pointNextRank = pointNextRank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResFrameAvatar() {
        return resFrameAvatar;
    }

    public void setResFrameAvatar(int resFrameAvatar) {
        this.resFrameAvatar = resFrameAvatar;
    }

    public int getResIconRankUp() {
        return resIconRankUp;
    }

    public void setResIconRankUp(int resIconRankUp) {
        this.resIconRankUp = resIconRankUp;
    }

    public int getResBackgroundRankUp() {
        return resBackgroundRankUp;
    }

    public void setResBackgroundRankUp(int resBackgroundRankUp) {
        this.resBackgroundRankUp = resBackgroundRankUp;
    }

    public int getPointRequire() {
        return pointRequire;
    }

    public void setPointRequire(int pointRequire) {
        this.pointRequire = pointRequire;
    }

    public int getResTextRankUp() {
        return resTextRankUp;
    }

    public void setResTextRankUp(int resTextRankUp) {
        this.resTextRankUp = resTextRankUp;
    }

    public String getTextNextRank() {
        return textNextRank;
    }

    public void setTextNextRank(String textNextRank) {
        this.textNextRank = textNextRank;
    }

    public Pair<Integer, Integer> getIconListMyRankSize() {
        return iconListMyRankSize;
    }

    public void setIconListMyRankSize(Pair<Integer, Integer> iconListMyRankSize) {
        this.iconListMyRankSize = iconListMyRankSize;
    }
}
