package us.dalsano.chat.call;

import org.linphone.core.LinphoneCore;

/** Ends the calls of a Linphone (SIP) core. */
public class AndGCallManager {
    private final LinphoneCore linphoneCore;

    public AndGCallManager(LinphoneCore linphoneCore) {
        this.linphoneCore = linphoneCore;
    }

    /**
     * This ends every call of the core, not just one.
     */
    public void hangup() {
        linphoneCore.terminateAllCalls();
    }
}
