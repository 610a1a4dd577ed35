// The chat area of the API stand-in: the conversation list, a conversation's history and the files
// sent in chats, all from the messages the chat server relayed (ApiServer.relayed).
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.api.ApiServer.User;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;
import vn.com.zennorex.util.AndGDateFormat;

final class ChatApi {
    /** The kinds of message a conversation is made of; statuses, presence and commands are not. */
    private static final Set<MessageType> CHATS = EnumSet.of(MessageType.PP, MessageType.TEMPLATE,
            MessageType.FILE, MessageType.STK, MessageType.GIFT, MessageType.LCT, MessageType.WINK,
            MessageType.CALLREQ, MessageType.SVIDEO, MessageType.SVOICE, MessageType.EVIDEO, MessageType.EVOICE);

    private final ApiServer api;
    /** "user:friend" -> the time up to which the user deleted the conversation. */
    private final Map<String, String> deleted = new HashMap<>();

    ChatApi(ApiServer api) {
        this.api = api;
        api.on("list_conversation", (req, me) -> conversations(me, str(req, "filter"), req.get("take").getAsInt()));
        api.on("delete_conversation", (req, me) -> {
            for (JsonElement friend : req.getAsJsonArray("frd_ids")) {
                deleted.put(me.id + ":" + friend.getAsString(), AndGDateFormat.format(new Date()));
            }
            return null;
        });
        api.on("get_chat_history", (req, me) -> history(me, str(req, "frd_id"), req.get("take").getAsInt()));
        api.on("upload_file", (req, me) -> upload(str(req, "data")));
    }

    /** The user's messages with each friend, oldest first, but for those the user deleted. */
    private Map<String, List<Message>> chats(User me) {
        Map<String, List<Message>> chats = new HashMap<>();
        for (Message m : api.relayed) {
            String friend = me.id.equals(m.from) ? m.to : me.id.equals(m.to) ? m.from : null;
            if (friend != null && CHATS.contains(m.msgType)
                    && time(m).compareTo(deleted.getOrDefault(me.id + ":" + friend, "")) > 0) {
                chats.computeIfAbsent(friend, f -> new ArrayList<>()).add(m);
            }
        }
        return chats;
    }

    /** When each message was read, by the id the reader gave: a message's, or a file's for a file. */
    private Map<String, String> readTimes() {
        Map<String, String> read = new HashMap<>();
        for (Message m : api.relayed) {
            if (m.msgType == MessageType.MDS && m.value.endsWith("|rd")) {
                read.put(m.value.substring(0, m.value.length() - 3), time(m));
            }
        }
        return read;
    }

    private static String readTime(Map<String, String> read, Message m) {
        String time = read.get(m.id);
        return time == null && m.msgType == MessageType.FILE ? read.get(m.value.split("\\|")[0]) : time;
    }

    /** Newest first; with filter MATCH_ED only the conversations where both users wrote. */
    private JsonElement conversations(User me, String filter, int take) {
        Map<String, String> read = readTimes();
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, List<Message>> chat : chats(me).entrySet()) {
            boolean wrote = false;
            boolean got = false;
            int unread = 0;
            for (Message m : chat.getValue()) {
                if (m.from.equals(me.id)) {
                    wrote = true;
                } else {
                    got = true;
                    unread += readTime(read, m) == null ? 1 : 0;
                }
            }
            if ("MATCH_ED".equals(filter) && !(wrote && got)) {
                continue;
            }
            Message last = chat.getValue().get(chat.getValue().size() - 1);
            JsonObject item = new JsonObject();
            item.addProperty("frd_id", chat.getKey());
            User friend = api.users.get(chat.getKey());
            if (friend != null) {
                item.addProperty("frd_name", str(friend.profile, "user_name"));
                item.addProperty("ava_id", str(friend.profile, "ava_id"));
            }
            item.addProperty("sent_time", time(last));
            item.addProperty("msg_type", last.msgType.name());
            item.addProperty("last_msg", last.value);
            item.addProperty("unread_num", unread);
            list.add(item);
        }
        list.sort(Comparator.comparing((JsonObject item) -> item.get("sent_time").getAsString()).reversed());
        JsonArray data = new JsonArray();
        list.stream().limit(take).forEach(data::add);
        return data;
    }

    /** The last take messages with the friend, oldest first. */
    private JsonElement history(User me, String friend, int take) {
        Map<String, String> read = readTimes();
        List<Message> messages = chats(me).getOrDefault(friend, Collections.emptyList());
        JsonArray data = new JsonArray();
        for (Message m : messages.subList(Math.max(0, messages.size() - take), messages.size())) {
            JsonObject item = item(m, me);
            String readTime = readTime(read, m);
            if (readTime != null) {
                item.addProperty("read_time", readTime.substring(0, 14));
            }
            data.add(item);
        }
        return data;
    }

    /** Keeps the file with the images, where the image server serves it by its id. */
    private JsonElement upload(String data) {
        String id = UUID.randomUUID().toString();
        api.images.put(id, Base64.getDecoder().decode(data));
        JsonObject file = new JsonObject();
        file.addProperty("file_id", id);
        return file;
    }

    /** A message's GMT time, the last part of its id sender&receiver&time. */
    /** A message as the history lists answer it, seen by me. */
    static JsonObject item(Message m, User me) {
        JsonObject item = new JsonObject();
        item.addProperty("msg_id", m.id);
        item.addProperty("content", m.value);
        item.addProperty("time_stamp", time(m));
        item.addProperty("is_own", m.from.equals(me.id));
        item.addProperty("msg_type", m.msgType.name());
        return item;
    }

    /** The GMT time that ends a message's id. */
    static String time(Message m) {
        return m.id.substring(m.id.lastIndexOf('&') + 1);
    }
}
