/*
 * Holds one gift category, built either by Gson from the "id", "order", "name" and "type" keys or
 * directly through the constructor.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A category of gifts. */
public class GiftCategories {

    @SerializedName("id")
    private String id;
    @SerializedName("order")
    private int order;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private int type;

    public GiftCategories(String id, int order, String name, int type) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.type = type;
    }
}
