package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The regions of one group (e.g. a country), in the shape the server lists them. */
public class RegionGroup {

    @SerializedName("regions")
    private ArrayList<Region> regions;
    @SerializedName("group_name")
    private String groupName;

    public RegionGroup(ArrayList<Region> regions, String groupName) {
        // The list is kept as given, not copied, so later changes to it show here.
        this.regions = regions;
        this.groupName = groupName;
    }
}
