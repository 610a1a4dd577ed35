/*
 * Reads the reply's code and, from the "data" object, a Gson-mapped list of PointPackage entries
 * plus three flags and three strings. When "data" is absent, parsing stops right after the code:
 * the list and strings stay null and the flags stay false.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.newpayment.PointPackage;

/** The point packages on sale, with the user's purchase history flags and the list's captions. */
public class ListPointActionPacketVer3Response extends Response {
    /**
     * Null when "data" or its "packages" array is missing. The flags and strings below are still
     * read when only "packages" is absent.
     */
    private List<PointPackage> pointPackages;
    private boolean hasPurchase;
    private boolean firstPurchase;
    private boolean rejected;
    private String description;
    private String textForBiggestPoints;
    private String textForSmallerPoints;

    public ListPointActionPacketVer3Response(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body == null) {
            return;
        }
        JSONArray packages = body.optJSONArray("packages");
        if (packages != null) {
            pointPackages = new Gson().fromJson(packages.toString(), new TypeToken<List<PointPackage>>() {
            }.getType());
        }
        // optBoolean gives false for a missing key, so a reply without these flags reads as no
        // purchase, not a first purchase and not rejected.
        hasPurchase = body.optBoolean("has_purchase");
        firstPurchase = body.optBoolean("first_purchase");
        rejected = body.optBoolean("is_rejected");
        // Without a default, optString gives "" for a missing key. These three strings are
        // therefore empty, never null, whenever "data" is present, and null only when it is
        // missing.
        description = body.optString("description");
        textForBiggestPoints = body.optString("text_for_biggest_points");
        textForSmallerPoints = body.optString("text_for_smaller_points");
    }

    public List<PointPackage> getPointPackages() {
        return pointPackages;
    }

    public boolean hasPurchase() {
        return hasPurchase;
    }

    public boolean isFirstPurchase() {
        return firstPurchase;
    }

    public boolean isRejected() {
        return rejected;
    }

    public String getDescription() {
        return description;
    }

    public String getTextForBiggestPoints() {
        return textForBiggestPoints;
    }

    public String getTextForSmallerPoints() {
        return textForSmallerPoints;
    }
}
