/*
 * A confirmation dialog for ending a call. Its positive button calls onLeave and its negative
 * button calls onStay on the hosting activity.
 */
package us.dalsano.chat.newcall.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import us.dalsano.chat.R;

/** Asks whether to end the call; the activity showing it hears the answer. */
public class LeaveCallDialogFragment extends DialogFragment {

    public interface LeaveCallListener {
        void onLeave();

        void onStay();
    }

    public static LeaveCallDialogFragment newInstance() {
        return new LeaveCallDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement LeaveCallListener, or this cast throws when the dialog
        // is created. Looking it up here means a re-created dialog talks to the current activity.
        LeaveCallListener listener = (LeaveCallListener) requireActivity();
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.leave_call_message)
                .setPositiveButton(R.string.leave_call_leave, (dialog, which) -> listener.onLeave())
                .setNegativeButton(R.string.leave_call_stay, (dialog, which) -> listener.onStay())
                .create();
    }
}
