/*
 * Builds and shows alert dialogs for a pending age verification, a missing voice or video
 * permission, a call already in progress and one remaining minute. Positive buttons hand the
 * clicked dialog to a CallBackLoader from the caller. One lazily created instance keeps the
 * age-verification dialog in a field so hideDialogAgeverDialog can close it later. Three of the
 * four show calls catch WindowManager.BadTokenException and log it.
 */
package us.dalsano.chat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import us.dalsano.chat.R;

public class DialogUtils {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * age-verification dialog field.
     */
    private static DialogUtils mInstance;
    public AlertDialog ageVerDialogue;

    public static DialogUtils getInstance() {
        if (mInstance == null) mInstance = new DialogUtils();
        return mInstance;
    }

    private DialogUtils() {
    }

    /**
     * The reference is cleared only when the dialog is showing; a dialog whose show call threw
     * stays referenced.
     */
    public void hideDialogAgeverDialog() {
        if (ageVerDialogue != null && ageVerDialogue.isShowing()) {
            ageVerDialogue.hide();
            ageVerDialogue = null;
        }
    }

    @SuppressWarnings("deprecation")
    public void showDialogAgeVerificationPending(Activity activity, final CallBackLoader loader) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The inflated layout serves as the dialog title; its title text, view1 and message text
        // are made visible before the texts are set.
        View messageLayer = inflater.inflate(R.layout.custome_dialog,
                null);
        builder.setCustomTitle(messageLayer);
        TextView title = (TextView) messageLayer.findViewById(R.id.txttitle);
        View v = messageLayer.findViewById(R.id.view1);
        TextView txtmessage = (TextView) messageLayer.findViewById(R.id.txtmessage);

        v.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        txtmessage.setVisibility(View.VISIBLE);

        title.setText(activity.getResources().getString(R.string.flow_reg_dialog_age_verifying_title));
        txtmessage.setText(activity.getResources().getString(R.string.flow_reg_dialog_age_verifying_message));
        // Not cancelable, so the dialog closes only through OK, which passes it to loader without
        // a null check.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.positiveClick(dialog);
            }
        });

        // Stored before show so hideDialogAgeverDialog can find it; if show throws, the field
        // still holds the unshown dialog.
        ageVerDialogue = builder.create();
        try {
            ageVerDialogue.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("WindowManagerBad ", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    public void showNotEnoughPermission(Activity activity, final CallBackLoader loader, boolean isCoupleChat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.flow_reg_dialog_age_verifying_title);
        // isCoupleChat picks the voice-and-video permission text, otherwise the voice-only text;
        // the title reuses the age-verification title resource.
        builder.setMessage(isCoupleChat ? R.string.request_allow_voice_video_permission : R.string.request_allow_voice_permission);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_ok,
                (dialog, which) -> {
                    // Here a null loader is allowed, and OK then only closes the dialog.
                    if (null != loader) {
                        loader.positiveClick(dialog);
                    }
                });
        try {
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("WindowManagerBad ", e.toString());
        }

    }

    @SuppressWarnings("deprecation")
    public void showInCallDialog(boolean isVoiceCall, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The inflater comes from the application context, while the builder still uses the given
        // context.
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View messageLayer = inflater.inflate(R.layout.custome_dialog,
                null);
        builder.setCustomTitle(messageLayer);
        TextView title = (TextView) messageLayer.findViewById(R.id.txttitle);
        View v = messageLayer.findViewById(R.id.view1);
        TextView txtmessage = (TextView) messageLayer.findViewById(R.id.txtmessage);

        v.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        txtmessage.setVisibility(View.VISIBLE);

        if (isVoiceCall)
            title.setText(context.getResources().getString(R.string.voice_call));
        else
            title.setText(context.getResources().getString(R.string.video_call));
        txtmessage.setText(context.getResources().getString(
                R.string.background_call_in_call));

        // Only a negative button is set, and it just dismisses the dialog without any callback.
        builder.setNegativeButton(R.string.voip_call_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();

                    }
                });

        try {
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("WindowManagerBad ", e.toString());
        }
    }


    @SuppressWarnings("deprecation")
    public void showDialogRemainingOneMinute(Activity activity, final CallBackLoader loader) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.flow_reg_dialog_age_verifying_title);
        builder.setMessage(R.string.popup_warning_remain_one_minute);
        // Cancelable, so closing with back skips loader, while OK calls loader first and then
        // dismisses.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.common_ok,
                (dialog, which) -> {
                    loader.positiveClick(dialog);
                    dialog.dismiss();
                });

        builder.create().show();
    }

    /**
     * Implemented by callers to react to the positive button; receives the dialog that was
     * clicked.
     */
    public interface CallBackLoader {
        void positiveClick(DialogInterface dialog);
    }
}
