package us.dalsano.chat.newpayment.event;

/** A purchase was not paid, or the server did not credit it. */
public class ConfirmPurchaseFailureEvent {
}
