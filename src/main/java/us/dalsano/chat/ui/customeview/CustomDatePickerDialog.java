/*
 * Passes its arguments straight to the platform date picker dialog and adds nothing of its own.
 */
package us.dalsano.chat.ui.customeview;

import android.app.DatePickerDialog;
import android.content.Context;

public class CustomDatePickerDialog extends DatePickerDialog {

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
