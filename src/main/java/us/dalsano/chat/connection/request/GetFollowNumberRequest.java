package us.dalsano.chat.connection.request;

/** How many users follow the signed-in user and how many they follow. */
public class GetFollowNumberRequest extends RequestParams {

    /**
     * No user id is sent; the counts are for the token's owner.
     */
    public GetFollowNumberRequest(String token) {
        this.api = "get_follow_number";
        this.token = token;
    }
}
