package us.dalsano.chat.ui.settings;

/** The host of the screens that end the session: it forgets the signed-in user on this device. */
public interface OnLogoutTask {
    /**
     * Run by a screen once the session has ended.
     */
    void executeLogoutTask();
}
