/*
 * Reads the reply to a profile update. parseData stores the "code" and, from the "data" object,
 * the "finish_register" and "verification_flag" integers and the review state, and the three
 * getters return them as they are.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The reply to a profile update: the registration and age states, and whether staff review it. */
public class UserInfoUpdateRespone extends Response {
    private int finishRegisterFlag;
    private int verificationFlag;
    private boolean review;

    public UserInfoUpdateRespone(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            finishRegisterFlag = body.optInt("finish_register");
            verificationFlag = body.optInt("verification_flag");
            // The server sends the review state as a number. Only 1 becomes true; 0, any other
            // value or a missing key reads as not under review.
            review = body.optInt("is_review") == 1;
        }
    }

    public int getFinishRegisterFlag() {
        return finishRegisterFlag;
    }

    public int getVerificationFlag() {
        return verificationFlag;
    }

    public boolean isReview() {
        return review;
    }
}
