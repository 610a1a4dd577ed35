package us.dalsano.chat.status;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.util.FileCache;
import vn.com.zennorex.util.Filer;

/**
 * The chat the device keeps for the signed-in user in the app's files folder (Filer): the last
 * message of each conversation, which the message list shows when the server's cannot be had.
 */
public class StatusController {
    private final String mUserId;

    private StatusController(String userId) {
        mUserId = userId;
    }

    public static StatusController getInstance(Context context) {
        // Sets a static directory that Filer uses for every user. It is set here each time, before
        // any Filer call made through this instance.
        FileCache.DataDirectory = context.getFilesDir() + File.separator;
        // The user id is read once. An instance made before a sign-in change keeps the old user.
        return new StatusController(UserPreferences.getInstance().getUserId());
    }

    /** Friend id -> the last message with that friend. */
    public HashMap<String, Message> getLastChats() {
        HashMap<String, Message> chats = Filer.getLastChats(mUserId);
        // A user with nothing saved gets an empty, writable map.
        return chats == null ? new HashMap<>() : chats;
    }

    public void saveLastChat(String friendId, Message message) {
        // Read, change and write under one class-wide lock. Without it, two saves at once would
        // each read the old map and the later write would drop the other's entry.
        synchronized (StatusController.class) {
            HashMap<String, Message> chats = getLastChats();
            chats.put(friendId, message);
            Filer.saveLastChats(chats, mUserId);
        }
    }

    public void clearAllMsg() {
        synchronized (StatusController.class) {
            // Writes an empty map rather than removing it, so getLastChats returns empty
            // afterwards.
            Filer.saveLastChats(new HashMap<>(), mUserId);
        }
    }
}
