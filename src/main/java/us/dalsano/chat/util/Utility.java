package us.dalsano.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONArray;
import org.json.JSONException;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.Config;
import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import us.dalsano.chat.util.preferece.BlockUserPreferences;

/**
 * Helpers shared by the screens. Server times are GMT strings: "yyyyMMddHHmmss" for log-in,
 * call and notification times, "yyyyMMddHHmmssSSS" for chat time stamps.
 */
public class Utility {

    /** Shared; callers set its time zone before parsing. */
    public static final SimpleDateFormat YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /** Shared; callers set its time zone before parsing. */
    public static final SimpleDateFormat YYYYMMDDHHMMSSSSS = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);

    /**
     * Same patterns as the shared formats above, used to build a new formatter for each call.
     */
    private static final String PATTERN_SECONDS = "yyyyMMddHHmmss";
    private static final String PATTERN_MILLISECONDS = "yyyyMMddHHmmssSSS";
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /** Words the server forbids, stored by DataFetcherService as a string set per key ("key_chat"...). */
    private static final String DIRTY_WORD_PREFERENCES = "dirty_word";

    /**
     * Builds a new instance on each call because SimpleDateFormat keeps mutable state while
     * parsing and formatting, so one instance used from two threads can give wrong results.
     */
    private static SimpleDateFormat format(String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /** Call timer text: "00:45", "12:05", "1:02:03". */
    public static String getCallingDuration(int seconds) {
        // Under an hour this gives MM:SS, and from an hour on H:MM:SS: 599 gives "09:59" and 3600
        // gives "1:00:00".
        return DateUtils.formatElapsedTime(seconds);
    }

    /** Call log duration, in the same form as the call timer. */
    public static CharSequence formatCallLogDuration(int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /**
     * The Calendar's zone does not change the Date it returns, so this is the current instant, the
     * same as new Date().
     */
    public static Date getDateTimeInGMT() {
        return Calendar.getInstance(GMT).getTime();
    }

    /** The GMT chat time stamp ("yyyyMMddHHmmssSSS") of a moment. */
    public static String getTimeStamp(Date date) {
        return format(PATTERN_MILLISECONDS, GMT).format(date);
    }

    /** The GMT chat time stamp of now. */
    public static String getTimeInGMT() {
        return getTimeStamp(new Date());
    }

    /** Log-in time sent at sign up: now, GMT "yyyyMMddHHmmss". */
    public static String getLoginTime() {
        return format(PATTERN_SECONDS, GMT).format(new Date());
    }

    /**
     * Converts a GMT chat time stamp to the same form in local time. A value that does not parse is
     * returned as given.
     */
    public static String convertGMTtoLocale(String gmtTime) {
        // The fallback is the input itself, so a caller gets the raw text back when parsing fails,
        // and null back for null.
        return convertGMTtoLocale(gmtTime, PATTERN_MILLISECONDS, PATTERN_MILLISECONDS, gmtTime);
    }

    /** Same as {@link #convertGMTtoLocale(String)} for read times, which carry no milliseconds. */
    public static String convertReadTimeGMTtoLocale(String gmtTime) {
        return convertGMTtoLocale(gmtTime, PATTERN_SECONDS, PATTERN_SECONDS, gmtTime);
    }

    /** Reads a GMT time with one pattern and writes it in local time with another; "" if it does not parse. */
    public static String convertGMTtoLocale(String gmtTime, String fromPattern, String toPattern) {
        // Unlike the one-argument forms, a failure here gives the empty string, never the input.
        return convertGMTtoLocale(gmtTime, fromPattern, toPattern, "");
    }

    private static String convertGMTtoLocale(String gmtTime, String fromPattern, String toPattern, String fallback) {
        try {
            // Read as GMT and written in the device's current zone: 23:30 GMT on a device at GMT+9
            // becomes 08:30 of the next day.
            Date date = format(fromPattern, GMT).parse(gmtTime);
            return format(toPattern, TimeZone.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            // Null input arrives here as a NullPointerException from parse.
            return fallback;
        }
    }

    /** Milliseconds of a local chat time stamp ("yyyyMMddHHmmssSSS"); 0 if it does not parse. */
    public static long convertTimeToMilisecond(String localTime) {
        try {
            // This is read in the device's zone, so the input has to be a local stamp such as
            // convertGMTtoLocale returns. A GMT stamp passed here comes out off by the zone
            // offset.
            return format(PATTERN_MILLISECONDS, TimeZone.getDefault()).parse(localTime).getTime();
        } catch (ParseException | NullPointerException e) {
            // 0 is the epoch, so an unreadable stamp counts as the oldest time.
            return 0;
        }
    }

    /** The moment of a GMT "yyyyMMddHHmmss" time; now if it does not parse. */
    public static Date convertLocaleToGMTNotMiliseconds(String gmtTime) {
        try {
            // The text is read as GMT.
            return format(PATTERN_SECONDS, GMT).parse(gmtTime);
        } catch (ParseException | NullPointerException e) {
            // A bad or null value is replaced by the current moment.
            return new Date();
        }
    }

    /** "Just now", "5 minutes ago", "3 hours ago", "2 days ago", "4 months ago", "1 year ago". */
    public static String getDifference(Context context, Calendar then, Calendar now) {
        Resources res = context.getResources();
        // Minutes are whole and truncated, so 59 seconds gives 0. A "then" later than "now" gives
        // a negative count and also lands on "Just now".
        long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS;
        if (minutes < 1) {
            return res.getString(R.string.time_just_now);
        }
        if (minutes < 60) {
            // The count both picks the plural form and fills the placeholder.
            return res.getQuantityString(R.plurals.time_minutes_ago, (int) minutes, (int) minutes);
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return res.getQuantityString(R.plurals.time_hours_ago, (int) hours, (int) hours);
        }
        long days = hours / 24;
        if (days < 30) {
            return res.getQuantityString(R.plurals.time_days_ago, (int) days, (int) days);
        }
        if (days < 365) {
            // Months are 30-day blocks: 45 days gives 1 and 364 days gives 12.
            return res.getQuantityString(R.plurals.time_months_ago, (int) (days / 30), (int) (days / 30));
        }
        // Years are 365-day blocks, so 729 days still reads as 1 year.
        return res.getQuantityString(R.plurals.time_years_ago, (int) (days / 365), (int) (days / 365));
    }

    /** Whole years from a birthday to today. */
    public static String getAge(Date birthday) {
        // Both calendars use the device's zone.
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one year while this year's birthday is still ahead. A 29 February birthday
        // counts on 1 March in other years, since day 28 is below 29.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }

    /** Age from a "yyyyMMdd" birthday; "0" when the birthday is missing or malformed. */
    public static String getAgeFromBirthday(String birthday) {
        try {
            // SimpleDateFormat is lenient by default, so a month 13 rolls into the next year
            // instead of failing. Only text that does not parse at all gives "0".
            return getAge(format("yyyyMMdd", TimeZone.getDefault()).parse(birthday));
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }

    /** Hour of day (0..23) in GMT for a local hour, with today's offset of this device's zone. */
    public static Integer convertToGMTHour(Integer localHour) {
        // floorMod keeps the result in 0..23 for negative sums: local 3 at GMT+9 gives -6, then
        // 18. A null hour throws on unboxing.
        return Math.floorMod(localHour - offsetHours(), 24);
    }

    /** Hour of day (0..23) in local time for a GMT hour. */
    public static Integer convertToLocalHour(Integer gmtHour) {
        // GMT 20 at GMT+9 gives 29, then 5.
        return Math.floorMod(gmtHour + offsetHours(), 24);
    }

    private static int offsetHours() {
        // Uses the offset at this moment, so daylight saving counts. Integer division drops half
        // hours toward zero: +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (int) DateUtils.HOUR_IN_MILLIS;
    }

    /** "1h 30m" or "45m" for a number of minutes; "" when it is not a positive number. */
    public static String convertMinToHourMin(Context context, String minutes) {
        int total;
        try {
            // Only NumberFormatException is caught, so a null string throws NullPointerException
            // from trim().
            total = Integer.parseInt(minutes.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (total <= 0) {
            return "";
        }
        if (total < 60) {
            return context.getString(R.string.time_min, total);
        }
        // 90 gives hours 1 and minutes 30 for the string's placeholders.
        return context.getString(R.string.time_hour_min, total / 60, total % 60);
    }

    /** The home tab index of a "top_page-N" link, or -1 when N is not a tab. */
    public static int parseFilterTabIndex(String tabIndex) {
        try {
            int index = Integer.parseInt(tabIndex);
            // Any value between the two constants, both included, counts as a tab.
            return index >= Config.TAB_ONLINE && index <= Config.TAB_ALL ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(BaseApp.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static int getAppVersion(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    public static float convertDpToPixel(int dp) {
        // Uses the system's display metrics, not a Context's: 16 dp at density 2.0 gives 32.0.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Both values follow the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Tells the caller that the other user is in a call; the listener sends a call request instead. */
    public static void showDialogBusy(FragmentActivity activity, DialogInterface.OnClickListener onSendRequest) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_user_busy_message)
                .setPositiveButton(R.string.dialog_user_busy_send_request, onSendRequest)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * True (and a dialog naming the word) when the text holds one of the forbidden words stored
     * under the key ("key_profile", "key_time_line", "key_chat"); case is ignored.
     */
    public static boolean isContainDirtyWord(FragmentActivity activity, String key, String text) {
        // With no list saved under the key this is an empty set, so every text passes. The
        // returned set is only read, as SharedPreferences requires.
        Set<String> words = activity.getSharedPreferences(DIRTY_WORD_PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(key, Collections.emptySet());
        // Locale.ROOT makes lowercasing the same whatever the device language, for example with
        // the Turkish dotted and dotless i. A null text throws here.
        String lowerText = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            // An empty word would match every text, so it is skipped.
            if (!word.isEmpty() && lowerText.contains(word.toLowerCase(Locale.ROOT))) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.dialog_dirty_word_message, word))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // Stops at the first match, so when several words match, the set's order decides
                // which one the dialog names.
                return true;
            }
        }
        return false;
    }

    /** Checks the text of a TextView (an EditText on the callers' screens). */
    public static boolean isContainDirtyWord(FragmentActivity activity, String key, View textView) {
        // Any view that is not a TextView throws ClassCastException.
        return isContainDirtyWord(activity, key, ((TextView) textView).getText().toString());
    }

    /** Hides the keyboard of the view that has focus in the activity. */
    public static void hideSoftKeyboard(Context context) {
        // Other contexts have no focused window, so nothing happens for them.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** Makes a touch anywhere in the view tree outside a text field hide the keyboard. */
    public static void hideKeyboard(Activity activity, View view) {
        if (!(view instanceof EditText)) {
            // Replaces any touch listener the view already had.
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(activity);
                // Returning false lets the touch go on to the view's own handling, so clicks and
                // scrolls still work.
                return false;
            });
        }
        // Walks the tree as it is now, so views added later get no listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideKeyboard(activity, group.getChildAt(i));
            }
        }
    }

    /** Focuses the text field and opens the keyboard for it after the delay. */
    public static void showDelayKeyboard(View textField, int delayMillis) {
        // Focus and keyboard are requested on the view's thread once the delay has passed.
        textField.postDelayed(() -> {
            textField.requestFocus();
            InputMethodManager imm = (InputMethodManager) textField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
        }, delayMillis);
    }

    /** True when the user is in the saved list of users the signed-in user has blocked. */
    public static boolean isBlockedWithUser(FragmentActivity activity, String userId) {
        String blockedUsers = BlockUserPreferences.getInstance().getBlockedUsersList();
        // Nothing saved yet means nobody is blocked.
        if (blockedUsers == null) {
            return false;
        }
        try {
            JSONArray ids = new JSONArray(blockedUsers);
            for (int i = 0; i < ids.length(); i++) {
                // getString turns numbers into text, so ids saved as JSON numbers still match.
                if (ids.getString(i).equals(userId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A list that does not parse counts as nobody blocked.
            return false;
        }
        return false;
    }

    public static void showDialogVerifiedAge(FragmentManager fragmentManager, VerifiedAgeDialog.VerifiedAgeListener listener) {
        // The tag names the dialog in the FragmentManager.
        VerifiedAgeDialog.newInstance(listener).show(fragmentManager, "verified_age");
    }

    /** Asks the other user through the chat to call back (1: video, other: voice); onSent runs once it went out. */
    public static void sendRequestCall(FragmentActivity activity, int callType, String fromUserId, String toUserId, Runnable onSent) {
        // Every callType other than 1 asks for a voice call.
        String value = callType == 1 ? ChatMessage.CALLREQUEST_VIDEO : ChatMessage.CALLREQUEST_VOICE;
        boolean sent = ChatManager.getInstance(activity).sendMessage(new Message(fromUserId, toUserId, MessageType.CALLREQ, value));
        // The toast shows either way, but onSent runs only when the message went out.
        showToastMessage(activity, activity.getString(sent ? R.string.call_request_sent : R.string.call_request_not_sent));
        if (sent && onSent != null) {
            onSent.run();
        }
    }

    /**
     * The callee does not take this kind of call now: waitingType 1 means he takes video calls, 2 voice calls,
     * 3 neither. Confirming sends him a request for the kind the caller asked for.
     */
    public static void showDialogRequestCall(final FragmentActivity activity, final int callType, int waitingType,
            final String fromUserId, String userName, final String toUserId, final Runnable onSent) {
        // Any waitingType other than 1 or 2 gets the text for neither kind.
        int message = waitingType == 1 ? R.string.dialog_request_call_video_only
                : waitingType == 2 ? R.string.dialog_request_call_voice_only : R.string.dialog_request_call_none;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(message, userName))
                .setPositiveButton(R.string.dialog_user_busy_send_request,
                        (dialog, which) -> sendRequestCall(activity, callType, fromUserId, toUserId, onSent))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
