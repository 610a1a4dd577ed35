/*
 * setOnHiddenKeyboardListener must be called first, because it supplies both the input method
 * manager and the listener. Until then Back gets the normal handling.
 */
package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Comment input that closes the keyboard itself on Back, drops its focus and tells the listener.
 */
public class SendCommentEditTextView extends AppCompatEditText {

    private InputMethodManager inputMethodManager;
    private OnHiddenKeyboardListener onHiddenKeyboardListener;

    public SendCommentEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHiddenKeyboardListener(Context context, OnHiddenKeyboardListener listener) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        onHiddenKeyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is taken, so one Back press acts once. Returning true stops the
        // press from going on to close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onHiddenKeyboardListener != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            // Focus is cleared so the field no longer holds the cursor once the keyboard is gone.
            clearFocus();
            onHiddenKeyboardListener.onHiddenKeyboard();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenKeyboard();
    }
}
