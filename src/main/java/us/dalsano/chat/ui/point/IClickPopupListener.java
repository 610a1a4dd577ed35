package us.dalsano.chat.ui.point;

/** Told when the user picks paying by credit card in the offer pop-up. */
public interface IClickPopupListener {
    void onOpenCreditCard();
}
