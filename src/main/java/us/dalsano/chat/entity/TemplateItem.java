package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A ready-made message the user can send with one tap during a call. */
public class TemplateItem {

    /**
     * content stays null when the reply has no content key.
     */
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
