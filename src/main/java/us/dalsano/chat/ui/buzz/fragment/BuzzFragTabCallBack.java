package us.dalsano.chat.ui.buzz.fragment;

/** Lets a buzz list move the timeline to its main tab, e.g. after posting from another tab. */
public interface BuzzFragTabCallBack {
    /**
     * buzzID is the buzz the switch is made for.
     */
    void returnToLocalTab(String buzzID);
}
