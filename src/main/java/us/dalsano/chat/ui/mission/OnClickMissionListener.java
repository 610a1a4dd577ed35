package us.dalsano.chat.ui.mission;

/** Told of a tap on a mission of a mission list. */
public interface OnClickMissionListener<T> {
    /**
     * Receives the tapped mission itself, typed by the list's mission class.
     */
    void onItemClick(T mission);
}
