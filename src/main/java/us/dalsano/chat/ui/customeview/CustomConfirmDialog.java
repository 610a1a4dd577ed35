/*
 * The dialog is built in the constructor, but the listener is read only when the button is
 * pressed. setOnButtonClick therefore works any time before the click.
 */
package us.dalsano.chat.ui.customeview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import us.dalsano.chat.R;

/**
 * Message dialog with Yes and No buttons, or a single OK button when isConfirm is false. The
 * positive button calls the OnButtonClickListener unless setButton replaces it.
 */
public class CustomConfirmDialog extends AlertDialog {

    private OnButtonClickListener onButtonClickListener;

    public CustomConfirmDialog(Context context, String title, String message, boolean isConfirm) {
        super(context);
        // A null or empty title is skipped, so the dialog shows no title row.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(message);
        DialogInterface.OnClickListener yes = (dialog, which) -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onYesClick();
            }
        };
        if (isConfirm) {
            setButton(BUTTON_POSITIVE, context.getString(R.string.common_yes), yes);
            // No only closes the dialog. The cast picks the listener overload of setButton, since
            // a bare null would also match the Message one.
            setButton(BUTTON_NEGATIVE, context.getString(R.string.common_no), (DialogInterface.OnClickListener) null);
        } else {
            setButton(BUTTON_POSITIVE, context.getString(R.string.common_ok), yes);
        }
    }

    public void setOnButtonClick(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onYesClick();
    }
}
