/*
 * Holds one point package. Gson fills the fields marked @SerializedName from the server's JSON,
 * and the setters later add the store's details, amount, currency and formatted price. The only
 * constructor sets the caption text. Gson builds the packages it parses without running that
 * constructor, so their text stays null, and isTextForSpecialPoint tells caption rows apart from
 * real packages.
 */
package us.dalsano.chat.newpayment;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.annotations.SerializedName;

/**
 * A point package the server sells, joined with the store's product details once they are known
 * (price, currency). A package made from a text is a caption row of the list, not a package.
 */
public class PointPackage {
    @SerializedName("pck_id")
    private String packageId;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("price")
    private String serverPrice;
    @SerializedName("is_time_limited_offer")
    private boolean timeLimitedOffer;
    @SerializedName("point")
    private int point;

    private String text;
    /**
     * Transient, so Gson leaves it out. A package stored as JSON in PurchaseDatabase comes back
     * without its ProductDetails, but its amount, currency and prices are kept.
     */
    private transient ProductDetails productDetails;
    private double amount;
    private String currency;
    private String formattedPrice;
    private String oldPrice;
    private boolean hasPurchase;

    public PointPackage(String text) {
        this.text = text;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerPrice() {
        return serverPrice;
    }

    public boolean isTimeLimitedOffer() {
        return timeLimitedOffer;
    }

    public int getPoint() {
        return point;
    }

    public String getText() {
        return text;
    }

    /**
     * Null until setPrice has stored the store's formatted price.
     */
    public String getPrice() {
        return formattedPrice;
    }

    public boolean isTextForSpecialPoint() {
        return text != null;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.formattedPrice = price;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setHasPurchase(boolean hasPurchase) {
        this.hasPurchase = hasPurchase;
    }
}
