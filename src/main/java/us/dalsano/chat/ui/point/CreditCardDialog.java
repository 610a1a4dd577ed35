/*
 * Shows a pop-up offering payment by credit card and records in Preferences that it has been
 * shown.
 */
package us.dalsano.chat.ui.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import us.dalsano.chat.R;
import us.dalsano.chat.util.preferece.Preferences;

/** Offers paying by credit card, once: it is marked shown as it opens. */
public class CreditCardDialog extends DialogFragment {
    private IClickPopupListener clickPopupListener;

    public void setClickPopupListener(IClickPopupListener listener) {
        clickPopupListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved when the view is built, so a pop-up closed without a choice still counts as shown.
        Preferences.getInstance().saveshowPopupCreditCard(true);
        View view = inflater.inflate(R.layout.dialog_credit_card, container, false);
        view.findViewById(R.id.credit_card_open).setOnClickListener(v -> {
            // Dismissed before the listener runs; with no listener set, the open button only
            // closes the pop-up.
            dismiss();
            if (clickPopupListener != null) {
                clickPopupListener.onOpenCreditCard();
            }
        });
        // Closing only dismisses; the listener hears nothing.
        view.findViewById(R.id.credit_card_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
