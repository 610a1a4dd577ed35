package us.dalsano.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.Region;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The regions (countries) users live in, from the server's region list that sign-up stores in
 * UserPreferences (JSON of the region groups, each holding "regions" of "code" and "alias"), and
 * the languages the in-call translation offers.
 */
public class RegionUtils {

    /**
     * One instance per process, holding the application context.
     */
    private static RegionUtils sInstance;

    private final Context mContext;
    private final List<Region> mRegions = new ArrayList<>();

    private RegionUtils(Context context) {
        mContext = context.getApplicationContext();
        // Loads the regions on creation; call updateRegionGroups again after sign-up stores a new
        // list.
        updateRegionGroups();
    }

    public static synchronized RegionUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RegionUtils(context);
        }
        return sInstance;
    }

    /** Reloads the regions from the region groups stored in UserPreferences. */
    public void updateRegionGroups() {
        // Cleared in place, so the list getRegions gave out sees the reload, and is empty when
        // nothing is stored.
        mRegions.clear();
        String json = UserPreferences.getInstance().getRegionGroupList();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Gson gson = new Gson();
        // The stored JSON must be an array of groups; groups without "regions" are skipped.
        for (JsonElement group : JsonParser.parseString(json).getAsJsonArray()) {
            if (group.getAsJsonObject().has("regions")) {
                for (JsonElement region : group.getAsJsonObject().getAsJsonArray("regions")) {
                    // Keeps server order across groups; a region listed in two groups appears
                    // twice.
                    mRegions.add(gson.fromJson(region, Region.class));
                }
            }
        }
    }

    /** Every region, in the order the server lists them. */
    public List<Region> getRegions() {
        // The live list, not a copy; reloads change it.
        return mRegions;
    }

    /** The name of the region with the code; "" when there is none. */
    public String getRegionName(int code) {
        for (Region region : mRegions) {
            // The first match wins if a code repeats.
            if (region.getCode() == code) {
                return region.getAlias();
            }
        }
        return "";
    }

    /** The name of the region whose code is written in the text; "" when there is none. */
    public String getRegionName(String code) {
        try {
            // Surrounding spaces are allowed; null or non-numeric text gives "".
            return getRegionName(Integer.parseInt(code.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /** The region of a country, e.g. "JP": the one named as the country is in English; null if none. */
    public Region getRegionFromCountryCode(String countryCode) {
        // Compared with the region aliases case-insensitively, so they must be English country
        // names as Locale writes them.
        String country = new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
        for (Region region : mRegions) {
            if (country.equalsIgnoreCase(region.getAlias())) {
                return region;
            }
        }
        return null;
    }

    /** Translation languages, code to name ("en" to "English"), in the order they are offered. */
    public Map<String, String> getLanguages() {
        String[] codes = mContext.getResources().getStringArray(R.array.translation_language_codes);
        String[] names = mContext.getResources().getStringArray(R.array.translation_language_names);
        Map<String, String> languages = new LinkedHashMap<>();
        // The two arrays must pair up by index, codes[i] with names[i].
        for (int i = 0; i < codes.length; i++) {
            languages.put(codes[i], names[i]);
        }
        return languages;
    }
}
