/*
 * Resizes a view by converting its width and height from dp to pixels with the view's own display
 * metrics, then writes them back through its layout params.
 */
package us.dalsano.chat.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /** Sets the view's width and height, given in dp. */
    public static void setViewSize(View view, Integer widthDp, Integer heightDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = toPixels(view, widthDp);
        params.height = toPixels(view, heightDp);
        view.setLayoutParams(params);
    }

    private static int toPixels(View view, int dp) {
        // The float is truncated toward zero. At density 1.5, 10 dp gives 15 pixels and 7 dp gives
        // 10 (10.5 cut).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics());
    }
}
