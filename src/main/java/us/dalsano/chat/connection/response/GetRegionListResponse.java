/*
 * Parses a region-list reply into a status code, a total, a country and a list of region groups.
 * Each group is built from a group name and the regions Gson decodes from that group's array.
 * parseData fills the fields the getters read. The two list getters create an empty list on first
 * call when nothing was stored, so callers never receive null from them.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.Region;
import us.dalsano.chat.entity.RegionGroup;

public class GetRegionListResponse extends Response {
    @SerializedName("total")
    private int total;
    @SerializedName("country")
    private String country;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("regions")
    private ArrayList<Region> regionList;

    /**
     * Filled only by parseData from the "list" array; stays null when that key is absent.
     */
    private List<RegionGroup> regionGroupList;

    public GetRegionListResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        try {
            JSONObject json = data.getJSONObject();
            if (json != null) {
                if (json.has("code")) {
                    setCode(json.getInt("code"));
                }
                if (json.has("data")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    if (jsonData.has("total")) {
                        total = jsonData.getInt("total");
                    }
                    if (jsonData.has("country")) {
                        country = jsonData.getString("country");
                    }
                    // Groups are gathered in a local list and assigned only after the loop, so a
                    // JSONException part way through leaves regionGroupList untouched rather than
                    // half filled.
                    if (jsonData.has("list")) {
                        JSONArray jsonList = jsonData.getJSONArray("list");
                        Gson gson = new Gson();
                        ArrayList<RegionGroup> regionGroups = new ArrayList<>();
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject group = jsonList.getJSONObject(i);
                            // This local shadows the groupName field. A group without "group_name"
                            // gets an empty name and one without "regions" gets an empty list, yet
                            // each array entry still yields one RegionGroup.
                            String groupName = "";
                            ArrayList<Region> regions = new ArrayList<>();
                            if (group.has("group_name")) {
                                groupName = group.getString("group_name");
                            }
                            if (group.has("regions")) {
                                JSONArray jsonRegions = group.getJSONArray("regions");
                                for (int j = 0; j < jsonRegions.length(); j++) {
                                    // getString(j) turns each array element back into JSON text
                                    // for Gson to map onto Region.
                                    Region newRegion = gson.fromJson(jsonRegions.getString(j), Region.class);
                                    regions.add(newRegion);
                                }
                            }

                            RegionGroup regionGroup = new RegionGroup(regions, groupName);
                            regionGroups.add(regionGroup);
                        }
                        regionGroupList = regionGroups;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed field marks the reply with code 104, replacing a code read earlier
            // from "code".
            setCode(104);
        }
    }

    public String getCountry() {
        return country;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the stored list, creating and keeping an empty one when it is null, so repeated
     * calls return the same list instance.
     */
    public List<Region> getRegionList() {
        if (regionList == null) {
            regionList = new ArrayList<Region>();
        }
        return regionList;
    }

    public List<RegionGroup> getRegionGroupList() {
        if (regionGroupList == null) {
            regionGroupList = new ArrayList<>();
        }
        return regionGroupList;
    }
}
