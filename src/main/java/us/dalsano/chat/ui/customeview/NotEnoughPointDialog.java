package us.dalsano.chat.ui.customeview;

import android.app.Activity;

import us.dalsano.chat.R;

public class NotEnoughPointDialog {

    /** The person called has too few points to take the call. */
    public static void showForCallRecever(Activity activity) {
        AlertDialog.showAlert(activity, activity.getString(R.string.not_enough_point_title),
                activity.getString(R.string.not_enough_point_call_receiver));
    }
}
