// Stand-in for the Linphone SDK's core (org.linphone.core), which no registry here serves. The app
// places its calls through VoIPEngine; this SIP core is only asked whether it has a call and to end it.
package org.linphone.core;

public interface LinphoneCore {
    boolean isIncall();

    void terminateAllCalls();
}
