package us.dalsano.chat;

/** Positions of the people tabs on the home screen. */
public class Config {

    /**
     * These are not final, since setPositionTab rewrites them, so they are read at use time rather
     * than copied.
     */
    public static int TAB_ONLINE = 0;
    public static int TAB_FAVORITE = 1;
    public static int TAB_NEW = 2;
    public static int TAB_ALL = 3;

    /** Sets the tab positions for a user type; every user type sees the tabs in the same order. */
    public static void setPositionTab(int userType) {
        TAB_ONLINE = 0;
        TAB_FAVORITE = 1;
        TAB_NEW = 2;
        TAB_ALL = 3;
    }
}
