package us.dalsano.chat.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** A piece of news from the operator: a title, HTML content and an optional banner image. */
public class News {

    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String htmlContent;
    @SerializedName("banner")
    private String banner;

    public String getTitle() {
        return title;
    }

    /**
     * Raw HTML as the server sent it.
     */
    public String getHtmlContent() {
        return htmlContent;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * A null or empty banner counts as no banner.
     */
    public boolean hasBanner() {
        return !TextUtils.isEmpty(banner);
    }
}
