package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A gift one user can give another, for its price in points; its picture is the image of its id. */
public class Gift {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * The price in points; 0 if the server omits it.
     */
    @SerializedName("price")
    private int price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
