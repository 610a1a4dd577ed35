/*
 * Keeps the set of favourited user ids in a private preferences file. Each getInstance call wraps
 * the same file anew, and the add and remove methods copy the stored set, change the copy and
 * write it back with apply.
 */
package us.dalsano.chat.util.preferece;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import us.dalsano.chat.BaseApp;

/** The ids of the users the signed-in user has added to favourites from the timeline. */
public class FavouritedPrefers {

    private static final String PREFS_NAME = "favourited_preferences";
    private static final String KEY_FAVOURITES = "favourites";

    private final SharedPreferences mPreferences;

    private FavouritedPrefers() {
        mPreferences = BaseApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static FavouritedPrefers getInstance() {
        return new FavouritedPrefers();
    }

    /**
     * With no saved set, the empty default is searched, so any id reads as not favourited.
     */
    public boolean hasContainFav(String userId) {
        return mPreferences.getStringSet(KEY_FAVOURITES, new HashSet<String>()).contains(userId);
    }

    public void saveFav(String userId) {
        // Copying matters because the set getStringSet returns must not be modified in place.
        // Adding an id that is already present leaves the set unchanged.
        Set<String> favourites = new HashSet<>(mPreferences.getStringSet(KEY_FAVOURITES, new HashSet<String>()));
        favourites.add(userId);
        mPreferences.edit().putStringSet(KEY_FAVOURITES, favourites).apply();
    }

    public void removeFav(String userId) {
        Set<String> favourites = new HashSet<>(mPreferences.getStringSet(KEY_FAVOURITES, new HashSet<String>()));
        favourites.remove(userId);
        mPreferences.edit().putStringSet(KEY_FAVOURITES, favourites).apply();
    }
}
