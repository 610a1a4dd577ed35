/*
 * An AppCompatEditText for XML layouts that only forwards its constructor and adds no behaviour.
 */
package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextMonitor extends AppCompatEditText {

    public EditTextMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
