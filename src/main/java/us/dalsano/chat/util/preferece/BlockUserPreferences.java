package us.dalsano.chat.util.preferece;

import android.content.Context;
import android.content.SharedPreferences;

import us.dalsano.chat.BaseApp;

/** The users the signed-in user has blocked, as the server lists them. */
public class BlockUserPreferences {

    private static final String PREFS_NAME = "block_user_preferences";
    private static final String KEY_BLOCKED_USERS = "blocked_users";

    private final SharedPreferences mPreferences;

    private BlockUserPreferences() {
        mPreferences = BaseApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static BlockUserPreferences getInstance() {
        // Returns a new object on each call; all of them read the same preferences file, so
        // nothing is lost between them.
        return new BlockUserPreferences();
    }

    public void saveBlockedUsersList(String blockedUsers) {
        // apply changes memory at once and writes to disk later. Passing null removes the list.
        mPreferences.edit().putString(KEY_BLOCKED_USERS, blockedUsers).apply();
    }

    /** The list as saved (a JSON array of user ids); null when none was. */
    public String getBlockedUsersList() {
        return mPreferences.getString(KEY_BLOCKED_USERS, null);
    }
}
