/*
 * The fragment builds a two-button AlertDialog, and each click forwards to the listener that
 * newInstance stores. Every callback checks that field for null before calling it.
 */
package us.dalsano.chat.ui.customeview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import us.dalsano.chat.R;

/**
 * Asks the user to verify their age. Verify calls onVerifiedAge; Cancel or Back call onCancel.
 * The listener is held in a field, so a recreated dialog has none and only closes.
 */
public class VerifiedAgeDialog extends DialogFragment {

    private VerifiedAgeListener verifiedAgeListener;

    public static VerifiedAgeDialog newInstance(VerifiedAgeListener listener) {
        VerifiedAgeDialog dialog = new VerifiedAgeDialog();
        dialog.verifiedAgeListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.verified_age_title)
                .setMessage(R.string.verified_age_message)
                .setPositiveButton(R.string.verified_age_verify, (dialog, which) -> {
                    if (verifiedAgeListener != null) {
                        verifiedAgeListener.onVerifiedAge();
                    }
                })
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                    if (verifiedAgeListener != null) {
                        verifiedAgeListener.onCancel();
                    }
                })
                .create();
    }

    /**
     * Runs only when the dialog is cancelled, such as by Back, and not after either button.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (verifiedAgeListener != null) {
            verifiedAgeListener.onCancel();
        }
    }

    public interface VerifiedAgeListener {
        void onVerifiedAge();

        void onCancel();
    }
}
