/*
 * One callback, onTouchHideView, taking nothing and returning nothing.
 */
package us.dalsano.chat.call.incall_chat;

public interface IOnTouchHideViewListener {
    void onTouchHideView();
}
