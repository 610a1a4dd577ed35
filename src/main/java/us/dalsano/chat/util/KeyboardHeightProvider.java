/*
 * Tracks the soft keyboard's height from the IME insets of the activity's decor view and tells
 * every registered observer when that height changes. onResume installs the insets listener and
 * onPause removes it, so heights are reported only between the two calls. The last height is kept
 * across pauses, so a resume with the same height reports nothing.
 */
package us.dalsano.chat.util;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

/** Reports the height of the soft keyboard of an activity while it is resumed. */
public class KeyboardHeightProvider {

    public interface KeyboardObserver {
        void onHeightChanged(int height);
    }

    private final View mDecorView;
    private final List<KeyboardObserver> mObservers = new ArrayList<>();
    private int mKeyboardHeight;

    public KeyboardHeightProvider(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
    }

    public void addKeyboardObserver(KeyboardObserver observer) {
        mObservers.add(observer);
    }

    public void removeKeyboardObserver(KeyboardObserver observer) {
        mObservers.remove(observer);
    }

    public void onResume() {
        ViewCompat.setOnApplyWindowInsetsListener(mDecorView, (view, insets) -> {
            // The bottom IME inset is 0 when the keyboard is hidden, so observers receive 0 when
            // it closes.
            int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            if (height != mKeyboardHeight) {
                mKeyboardHeight = height;
                // Iterating over a copy lets an observer add or remove observers from inside its
                // callback without a ConcurrentModificationException.
                for (KeyboardObserver observer : new ArrayList<>(mObservers)) {
                    observer.onHeightChanged(height);
                }
            }
            // Passes the insets on, so the decor view still applies them as it would without this
            // listener.
            return ViewCompat.onApplyWindowInsets(view, insets);
        });
        // Asks for a new insets pass, so the current height arrives right after resuming.
        ViewCompat.requestApplyInsets(mDecorView);
    }

    public void onPause() {
        ViewCompat.setOnApplyWindowInsetsListener(mDecorView, null);
    }
}
