package us.dalsano.chat.newpayment.event;

/** The server credited a purchase; totalPoint is the user's points after it. */
public class ConfirmPurchaseSuccessEvent {
    /**
     * The balance after the credit, not the points the purchase added.
     */
    public final int totalPoint;

    public ConfirmPurchaseSuccessEvent(int totalPoint) {
        this.totalPoint = totalPoint;
    }
}
