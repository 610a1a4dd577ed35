package us.dalsano.chat.interfaces;

/** A page that wants a say when the user presses back. */
public interface BackCallBack {

    /** Returns true when the page handled the back press itself. */
    boolean callBack();
}
