/*
 * A message-only alert with an OK button, built as a DialogFragment from the message stored in its
 * arguments.
 */
package us.dalsano.chat.ui.customeview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import us.dalsano.chat.R;

/**
 * Tells why a mission cannot be opened yet.
 */
public class LockedMissionDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static LockedMissionDialog newInstance(String message) {
        Bundle args = new Bundle();
        // The message is kept in the arguments rather than a field, so it survives the fragment
        // being recreated, and requireArguments reads it back.
        args.putString(ARG_MESSAGE, message);
        LockedMissionDialog dialog = new LockedMissionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.common_ok, null)
                .create();
    }
}
