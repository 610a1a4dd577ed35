package us.dalsano.chat.connection.request;

/** Asks for the current access key of the S3 image links. */
public class GetAmazonKeyRequest extends RequestParams {

    /**
     * Only api and token are sent; no other field goes out.
     */
    public GetAmazonKeyRequest(String token) {
        this.api = "get_amazon_key";
        this.token = token;
    }
}
