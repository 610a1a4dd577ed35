package us.dalsano.chat.ui.customeview;

import android.app.Activity;

import us.dalsano.chat.util.ErrorString;

/**
 * Error alert; the int form shows the text ErrorString gives for an API error code, and nothing
 * for success (0).
 */
public class ErrorApiDialog {

    public static void showAlert(Activity activity, int titleId, int errorCode) {
        if (errorCode == 0) {
            return;
        }
        // ErrorString must map the code; its result is used as a string resource id.
        showAlert(activity, activity.getString(titleId),
                activity.getString(ErrorString.getDescriptionOfErrorCode(errorCode)));
    }

    /**
     * Same OK-only dialog as AlertDialog.showAlert.
     */
    public static void showAlert(Activity activity, String title, String message) {
        AlertDialog.showAlert(activity, title, message);
    }
}
