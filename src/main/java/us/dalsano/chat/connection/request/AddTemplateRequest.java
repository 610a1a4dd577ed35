package us.dalsano.chat.connection.request;

/** Adds a ready-made message to the user's templates; the server answers the whole list. */
public class AddTemplateRequest extends RequestParams {
    private String content;

    public AddTemplateRequest(String token, String content) {
        this.api = "add_template";
        this.token = token;
        this.content = content;
    }
}
