/*
 * Declares only a callback interface for a dismiss action; the enclosing class has no other
 * members.
 */
package us.dalsano.chat.ui.customeview;

public class TimeLimitedOfferDialog {

    public interface OnDismissClickListener {
        void onDismiss();
    }
}
