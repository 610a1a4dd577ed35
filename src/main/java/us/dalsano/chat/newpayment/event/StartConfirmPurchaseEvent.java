package us.dalsano.chat.newpayment.event;

/** A paid purchase is being confirmed with the server. */
public class StartConfirmPurchaseEvent {
}
