package us.dalsano.chat.ui.customeview;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import us.dalsano.chat.R;

/**
 * Both alerts use the OK-only AlertDialog.
 */
public class NotEnoughPointDialog {

    /** The person called has too few points to take the call. */
    public static void showForCallRecever(Activity activity) {
        AlertDialog.showAlert(activity, activity.getString(R.string.not_enough_point_title),
                activity.getString(R.string.not_enough_point_call_receiver));
    }

    /** Unlocking the picture costs more points than the viewer holds. */
    public static void showForUnlockViewImage(FragmentActivity activity, int price, int point) {
        // price and point fill the string's first and second format arguments, in that order.
        AlertDialog.showAlert(activity, activity.getString(R.string.not_enough_point_title),
                activity.getString(R.string.not_enough_point_unlock_view_image, price, point));
    }
}
