// Stand-in API server, continued: the in-call extras. The in-call chat's pages come from the
// messages the chat server relayed (ApiServer.relayed). Translation goes word by word through a small
// table of words per language; a word the table lacks stays as it is, and a language it lacks is
// refused.
package standin.api;

import static standin.api.ApiServer.str;
import static standin.api.ChatApi.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

final class InCallApi {
    private static final List<String> LANGUAGES = Arrays.asList("en", "fr", "es", "vi", "ja");
    /** Each row one meaning, in the LANGUAGES' order. */
    private static final String[][] WORDS = {
            {"hello", "bonjour", "hola", "chào", "こんにちは"},
            {"friend", "ami", "amigo", "bạn", "友達"},
            {"thanks", "merci", "gracias", "cảm ơn", "ありがとう"},
            {"yes", "oui", "sí", "vâng", "はい"},
            {"no", "non", "no", "không", "いいえ"},
            {"love", "amour", "amor", "yêu", "愛"},
            {"good", "bon", "bueno", "tốt", "良い"},
            {"night", "nuit", "noche", "đêm", "夜"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private static final EnumSet<MessageType> CHATS = EnumSet.of(MessageType.CALL_CHAT_TEXT,
            MessageType.CALL_CHAT_STICKER, MessageType.CALL_CHAT_GIFT);

    private final ApiServer api;

    InCallApi(ApiServer api) {
        this.api = api;
        api.on("get_call_chat_history", (req, me) -> chats(me, req, true));
        api.on("get_new_call_chat", (req, me) -> chats(me, req, false));
        api.on("get_translation_target", (req, me) -> api.translationTargets.get(me.id + ":" + str(req, "frd_id")));
        api.on("translate_text", (req, me) -> translate(str(req, "source_text"), null, str(req, "target_language_code")));
        api.on("translate_text_version_2", (req, me) -> translate(str(req, "source_text"),
                str(req, "source_language_code"), str(req, "target_language_code")));
    }

    /**
     * The last take in-call messages with the friend older (or, for new ones, newer) than
     * "time_stamp", all of them when it is empty; received texts translated when asked.
     */
    private JsonElement chats(ApiServer.User me, JsonObject req, boolean older) {
        String friend = str(req, "frd_id");
        String stamp = str(req, "time_stamp");
        String target = req.has("translate") && req.get("translate").getAsBoolean() ? str(req, "target_language_code") : null;
        List<Message> found = new ArrayList<>();
        synchronized (api) {
            for (Message m : api.relayed) {
                boolean inRange = stamp == null || stamp.isEmpty()
                        || (older ? time(m).compareTo(stamp) < 0 : time(m).compareTo(stamp) > 0);
                if (CHATS.contains(m.msgType) && inRange
                        && (me.id.equals(m.from) && friend.equals(m.to) || me.id.equals(m.to) && friend.equals(m.from))) {
                    found.add(m);
                }
            }
        }
        int take = req.get("take").getAsInt();
        JsonArray data = new JsonArray();
        for (Message m : found.subList(Math.max(0, found.size() - take), found.size())) {
            JsonObject item = ChatApi.item(m, me);
            if (target != null && LANGUAGES.contains(target) && m.msgType == MessageType.CALL_CHAT_TEXT && !m.from.equals(me.id)) {
                item.add("translated_text", translate(m.value, null, target).getAsJsonObject().get("target_text"));
            }
            data.add(item);
        }
        return data;
    }

    /** From the source language, or from any language the table knows when it is not given. */
    private static JsonElement translate(String text, String source, String target) {
        int to = LANGUAGES.indexOf(target);
        int from = source == null ? -1 : LANGUAGES.indexOf(source);
        if (text == null || to < 0 || (source != null && from < 0)) {
            throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
        Matcher matcher = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(translateWord(word, from, to)));
        }
        matcher.appendTail(out);
        JsonObject data = new JsonObject();
        data.addProperty("target_text", out.toString());
        return data;
    }

    private static String translateWord(String word, int from, int to) {
        String lower = word.toLowerCase(Locale.ROOT);
        for (String[] meaning : WORDS) {
            for (int lang = 0; lang < meaning.length; lang++) {
                if ((from < 0 || from == lang) && meaning[lang].equals(lower)) {
                    return meaning[to];
                }
            }
        }
        return word;
    }
}
