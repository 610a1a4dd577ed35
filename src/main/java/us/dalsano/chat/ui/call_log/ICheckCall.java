package us.dalsano.chat.ui.call_log;

import us.dalsano.chat.entity.CallUserInfo;

/** Where a call log row's call buttons go: the user to call, then the check before calling. */
public interface ICheckCall {
    void setUserInfo(CallUserInfo info);

    /**
     * Relies on setUserInfo having been called first for the same row.
     */
    void checkCall(boolean isVideo);
}
