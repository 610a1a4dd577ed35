/*
 * A LinearLayout for XML layouts that only forwards its constructor and changes no behaviour.
 */
package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DispatchTouchLinearLayout extends LinearLayout {

    public DispatchTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
