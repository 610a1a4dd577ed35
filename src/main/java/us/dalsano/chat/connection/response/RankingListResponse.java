/*
 * Reads a ranking response, storing its numeric code and a list of Ranking entries built field by
 * field from "data"."list". parseData copies each known key into a new Ranking and skips absent
 * keys, so those fields keep their defaults. The two getters expose the results afterwards. JSON
 * errors are logged with the class tag instead of thrown.
 */
package us.dalsano.chat.connection.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.Ranking;
import us.dalsano.chat.util.LogUtils;

public class RankingListResponse extends Response {

    private static final String TAG = "RankingListResponse";

    /**
     * getCode below reads this field, which stays 0 when the response has no "code" key.
     */
    private int code;
    private List<Ranking> rankingList;

    public RankingListResponse(ResponseData responseData) {
        super(responseData);
    }

    @Override
    protected void parseData(ResponseData responseData) {

        try {
            JSONObject json = responseData.getJSONObject();

            if (json == null) {
                return;
            }

            if (json.has("code")) {
                code = json.getInt("code");
            }

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("list")) {
                    JSONArray array = data.getJSONArray("list");

                    // Any previous list is emptied and replaced, so each parse starts fresh and
                    // anyone holding the old reference sees it cleared.
                    if (rankingList != null) {
                        rankingList.clear();
                        rankingList = null;
                    }
                    rankingList = new ArrayList<>();
                    JSONObject rankJson;
                    Ranking model;
                    // Each array element becomes one Ranking in array order; a three-element
                    // "list" yields three entries even if some objects lack every key.
                    for (int i = 0; i < array.length(); i++) {
                        model = new Ranking();
                        rankJson = array.getJSONObject(i);
                        if (rankJson.has("user_id")) {
                            model.setUser_id(rankJson.getString("user_id"));
                        }
                        if (rankJson.has("user_name")) {
                            model.setUser_name(rankJson.getString("user_name"));
                        }
                        if (rankJson.has("last_login")) {
                            model.setLast_login(rankJson.getString("last_login"));
                        }
                        if (rankJson.has("ava_id")) {
                            model.setAva_id(rankJson.getString("ava_id"));
                        }
                        if (rankJson.has("bir")) {
                            model.setBir(rankJson.getString("bir"));
                        }
                        if (rankJson.has("video_call_waiting")) {
                            model.setVideo_call_waiting(rankJson.getBoolean("video_call_waiting"));
                        }
                        if (rankJson.has("voice_call_waiting")) {
                            model.setVoice_call_waiting(rankJson.getBoolean("voice_call_waiting"));
                        }
                        if (rankJson.has("new_top")) {
                            model.setNewTop(rankJson.getBoolean("new_top"));
                        }
                        if (rankJson.has("rank")) {
                            model.setRank(rankJson.getInt("rank"));
                        }
                        if (rankJson.has("previous_rank")) {
                            model.setPrevious_rank(rankJson.getInt("previous_rank"));
                        }
                        if (rankJson.has("flag")) {
                            model.setFlag(rankJson.getInt("flag"));
                        }
                        if (rankJson.has("is_online")) {
                            model.setOnline(rankJson.getBoolean("is_online"));
                        }
                        if (rankJson.has("online_status")) {
                            model.setOnlineStatus(rankJson.getInt("online_status"));
                        }
                        // The model is added only after all its keys are read, so an element that
                        // throws midway is left out while earlier entries stay.
                        rankingList.add(model);
                    }

                }

            }

        } catch (JSONException ex) {
            // After a failure the list may be null, untouched or partly filled, depending on where
            // the exception came from.
            LogUtils.d(TAG,ex.toString());
        }
    }


    public List<Ranking> getRankingList() {
        return rankingList;
    }

    /**
     * Returns the field set in parseData rather than any value stored by the superclass.
     */
    @Override
    public int getCode() {
        return code;
    }
}
