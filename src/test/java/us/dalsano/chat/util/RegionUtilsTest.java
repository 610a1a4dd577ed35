/*
 * Checks RegionUtils against the region groups saved in UserPreferences as JSON. After
 * updateRegionGroups reads them, a region's name can be looked up by its code, given as an int or
 * a String. A region can also be found from a two-letter country code.
 */
package us.dalsano.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import us.dalsano.chat.entity.Region;
import us.dalsano.chat.entity.RegionGroup;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The region list sign-up stores is what the profile and the people lists name regions by. */
@RunWith(RobolectricTestRunner.class)
public class RegionUtilsTest {

    @Test
    public void regionsStoredAtSignUpNameCodesAndCountries() {
        Gson gson = new Gson();
        ArrayList<Region> asia = new ArrayList<>();
        // Each region comes from JSON with a numeric code and an alias, and the alias is the name
        // that lookups return.
        asia.add(gson.fromJson("{\"code\":81,\"alias\":\"Japan\"}", Region.class));
        asia.add(gson.fromJson("{\"code\":84,\"alias\":\"Vietnam\"}", Region.class));
        // As SignUpActivity stores the server's list
        UserPreferences.getInstance().setRegionGroupList(
                gson.toJson(Collections.singletonList(new RegionGroup(asia, "Asia"))));
        // updateRegionGroups makes the instance read the list that was just saved.
        RegionUtils regionUtils = RegionUtils.getInstance(RuntimeEnvironment.getApplication());
        regionUtils.updateRegionGroups();

        assertEquals("Vietnam", regionUtils.getRegionName(84));
        assertEquals("Japan", regionUtils.getRegionName("81"));
        // An unknown code gives an empty name rather than null.
        assertEquals("", regionUtils.getRegionName(1));
        // JP leads to the stored region with code 81. FR has no region in the stored list, so the
        // lookup gives null.
        assertEquals(81, regionUtils.getRegionFromCountryCode("JP").getCode());
        assertNull(regionUtils.getRegionFromCountryCode("FR"));
    }
}
