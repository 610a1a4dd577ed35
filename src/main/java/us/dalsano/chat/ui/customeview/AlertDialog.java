/*
 * Static helpers that build and show a platform alert whose OK button only closes it. The upload
 * error form takes its title and message from string resources.
 */
package us.dalsano.chat.ui.customeview;

import android.app.Activity;

import us.dalsano.chat.R;

/**
 * Title and message with an OK button.
 */
public class AlertDialog {

    public static void showAlert(Activity activity, String title, String message) {
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    public static void showUploadImageErrorAlert(Activity activity) {
        showAlert(activity, activity.getString(R.string.common_error), activity.getString(R.string.upload_image_error));
    }
}
