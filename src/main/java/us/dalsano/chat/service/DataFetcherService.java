/*
 * Runs one server request for each start command, on a new thread, and parseResponse stores the
 * answer in SharedPreferences. The other ResponseReceiver callbacks do nothing. The intent's
 * action picks the request: load_dirty_word fetches the word lists, and any other action checks
 * stickers with the token extra. stopSelf(startId) runs once execute returns, so the service stops
 * only if no later start is waiting.
 */
package us.dalsano.chat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckStickerRequest;
import us.dalsano.chat.connection.request.GetDirtyWordRequest;

/**
 * Fetches lists the app keeps on the device, off the main thread: the forbidden words that
 * Utility.isContainDirtyWord checks ("dirty_word" preferences, a set per place) and the sticker
 * sets ("sticker" preferences, as the server's JSON).
 */
public class DataFetcherService extends Service implements ResponseReceiver {
    private static final String ACTION_LOAD_DIRTY_WORD = "load_dirty_word";
    private static final String ACTION_CHECK_STICKER = "check_sticker";
    private static final String EXTRA_TOKEN = "token";
    private static final int REQUEST_DIRTY_WORD = 0;
    private static final int REQUEST_STICKER = 1;
    /**
     * The keys read from the data object of the dirty-word answer. Each key's words are stored as
     * a string set under that same key.
     */
    private static final String[] DIRTY_WORD_PLACES = {"key_profile", "key_time_line", "key_chat"};

    public static void startLoadDirtyWord(FragmentActivity activity) {
        activity.startService(new Intent(activity, DataFetcherService.class).setAction(ACTION_LOAD_DIRTY_WORD));
    }

    public static void startCheckSticker(FragmentActivity activity, String token) {
        activity.startService(new Intent(activity, DataFetcherService.class).setAction(ACTION_CHECK_STICKER)
                .putExtra(EXTRA_TOKEN, token));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Moves the request off the main thread, where onStartCommand is called.
        new Thread(() -> {
            if (ACTION_LOAD_DIRTY_WORD.equals(intent.getAction())) {
                RequestBuilder.getInstance().makeRequest(1, new GetDirtyWordRequest(), this, REQUEST_DIRTY_WORD).execute();
            } else {
                RequestBuilder.getInstance().makeRequest(1, new CheckStickerRequest(intent.getStringExtra(EXTRA_TOKEN)),
                        this, REQUEST_STICKER).execute();
            }
            stopSelf(startId);
        }).start();
        // If the process is killed, the service is not restarted, and any fetch still under way is
        // dropped until the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Keeps what the server sent; a failed request leaves the stored lists as they were. */
    @Override
    public Response parseResponse(int requestId, ResponseData data, int requestType) {
        JSONObject reply = data.getJSONObject();
        // optInt reads a missing code as 0, so an answer with data but no code is still stored.
        if (reply.optInt("code") != 0 || !reply.has("data")) {
            return null;
        }
        if (requestId == REQUEST_STICKER) {
            getSharedPreferences("sticker", Context.MODE_PRIVATE).edit()
                    .putString("sticker_list", reply.opt("data").toString()).apply();
            return null;
        }
        JSONObject lists = reply.optJSONObject("data");
        SharedPreferences.Editor editor = getSharedPreferences("dirty_word", Context.MODE_PRIVATE).edit();
        for (String place : DIRTY_WORD_PLACES) {
            Set<String> words = new HashSet<>();
            JSONArray list = lists.optJSONArray(place);
            // A place missing from the answer gets an empty set, so its old words are cleared, not
            // kept. Example: data {"key_chat":["a","b"]} stores {a, b} under key_chat and empty
            // sets under key_profile and key_time_line.
            for (int i = 0; list != null && i < list.length(); i++) {
                words.add(list.optString(i));
            }
            editor.putStringSet(place, words);
        }
        // One apply writes all three sets together and saves them to disk in the background.
        editor.apply();
        return null;
    }

    @Override
    public void startRequest(int requestId) {
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    /** Refreshes the user's point balance kept on the device. */
    public static void startGetPoint(Context context) {
        GetPointService.startGetPoint(context);
    }
}
