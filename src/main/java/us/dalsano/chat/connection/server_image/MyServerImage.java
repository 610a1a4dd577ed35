/*
 * Assembles a query-string URL for a fixed image host from an API name, token and image id, plus
 * either an image kind or a width. Each constructor sets only one of these two, and the other
 * stays at -1, which marks it as unset.
 */
package us.dalsano.chat.connection.server_image;

import us.dalsano.chat.util.LogUtils;

public class MyServerImage implements URLAlgorithm {
    protected String api = "";
    protected String token = "";
    public String img_id = "";
    public int size = -1;
    public int img_kind = -1;

    public MyServerImage(String api, String token, String img_id, int size) {
        this.api = api;
        this.token = token;
        this.img_id = img_id;
        this.size = size;
    }

    public MyServerImage(String token, String img_id, int img_kind) {
        this.api = "load_img";
        this.token = token;
        this.img_id = img_id;
        this.img_kind = img_kind;
    }

    @Override
    public String getURL() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://api.imagehost.example:9117/");
        builder.append("api=").append(api);
        builder.append("&token=").append(token);
        builder.append("&img_id=").append(img_id);

        // Image kind wins when both are set, which can happen because the fields are public; with
        // img_kind 2 and size 100 only &img_kind=2 is added.
        if (img_kind != -1) {
            builder.append("&img_kind=").append(img_kind);
        } else if (size != -1) {
            builder.append("&width_size=").append(size);
        }
        // The token is left out of this log line.
        LogUtils.e("MyServerImage", "link image: api=" + api + ", img_id=" + img_id);
        return builder.toString();
    }
}
