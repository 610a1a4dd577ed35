package us.dalsano.chat.ui.buzz.list.gui.post;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import us.dalsano.chat.util.Utility;

/** Opens the keyboard for a text field that gets the focus and closes it when the focus leaves. */
public final class BuzzListKeyBoardUtility implements View.OnFocusChangeListener {
    private final FragmentActivity mActivity;

    public BuzzListKeyBoardUtility(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is a request the system may decline.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Closing goes through the activity, not the view that lost focus.
            Utility.hideSoftKeyboard(mActivity);
        }
    }
}
