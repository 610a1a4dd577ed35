// Stand-in API server, continued: the timeline. Posts (buzzes) with their likes, comments and the
// replies to comments, as the users make and delete them.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

public class BuzzApi {
    // reply codes the app reads: 40 buzz not found, 43 comment not found, 70 not enough points
    public static final int BUZZ_NOT_FOUND = 40;
    public static final int COMMENT_NOT_FOUND = 43;
    public static final int NOT_ENOUGH_POINT = 70;
    /** Replies sent with a comment; the others come page by page. */
    static final int FIRST_REPLIES = 2;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static class Comment {
        public final String id;
        public final ApiServer.User user;
        public final String value;
        public final Date time = new Date();
        public final List<Comment> replies = new ArrayList<>();

        Comment(String id, ApiServer.User user, String value) {
            this.id = id;
            this.user = user;
            this.value = value;
        }
    }

    public static class Buzz {
        public final String id;
        public final ApiServer.User user;
        /** The text of a status (type 0) or the id of its image (type 1). */
        public final String value;
        public final int type;
        public final Date time = new Date();
        public final Set<String> likes = new HashSet<>();
        /** Newest first. */
        public final List<Comment> comments = new ArrayList<>();

        Buzz(String id, ApiServer.User user, String value, int type) {
            this.id = id;
            this.user = user;
            this.value = value;
            this.type = type;
        }
    }

    /** Newest first. */
    public final List<Buzz> buzzes = new ArrayList<>();
    /** Points a comment on someone else's buzz costs. */
    public int commentPoint;

    private final ApiServer api;
    private int nextId = 1;

    BuzzApi(ApiServer api) {
        this.api = api;
        api.on("list_buzz", (req, me) -> list(req, me));
        api.on("buzz_detail", (req, me) -> json(buzz(req), me, 0, req.get("take").getAsInt()));
        api.on("add_buzz", (req, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("buzz_id", post(me, str(req, "buzz_val"), req.get("buzz_type").getAsInt()).id);
            return data;
        });
        api.on("del_buzz", (req, me) -> {
            Buzz buzz = buzz(req);
            mustOwn(buzz.user, me);
            buzzes.remove(buzz);
            return null;
        });
        api.on("like_buzz", (req, me) -> {
            Buzz buzz = buzz(req);
            if (req.get("like_type").getAsInt() == 1) {
                if (buzz.likes.add(me.id) && buzz.user != me) {
                    api.notifications.notify(buzz.user, 5, me, buzz.id);
                }
            } else {
                buzz.likes.remove(me.id);
            }
            return null;
        });
        api.on("add_cmt", (req, me) -> {
            Buzz buzz = buzz(req);
            if (buzz.user != me) {
                if (me.points < commentPoint) {
                    throw new ApiServer.Fail(NOT_ENOUGH_POINT);
                }
                me.points -= commentPoint;
            }
            Comment comment = new Comment(String.valueOf(nextId++), me, str(req, "cmt_val"));
            buzz.comments.add(0, comment);
            return added(comment, me);
        });
        api.on("add_sub_cmt", (req, me) -> {
            Comment reply = new Comment(String.valueOf(nextId++), me, str(req, "cmt_val"));
            comment(buzz(req), str(req, "cmt_id")).replies.add(reply);
            return added(reply, me);
        });
        api.on("del_cmt", (req, me) -> {
            Buzz buzz = buzz(req);
            Comment comment = comment(buzz, str(req, "cmt_id"));
            if (comment.user != me) {
                mustOwn(buzz.user, me);
            }
            buzz.comments.remove(comment);
            return null;
        });
        api.on("del_sub_cmt", (req, me) -> {
            Buzz buzz = buzz(req);
            Comment comment = comment(buzz, str(req, "cmt_id"));
            Comment reply = find(comment.replies, str(req, "sub_cmt_id"));
            if (reply.user != me) {
                mustOwn(buzz.user, me);
            }
            comment.replies.remove(reply);
            return null;
        });
        api.on("list_cmt", (req, me) -> comments(buzz(req).comments, me, req.get("skip").getAsInt(),
                req.get("take").getAsInt()));
        api.on("list_sub_cmt", (req, me) -> comments(comment(buzz(req), str(req, "cmt_id")).replies, me,
                req.get("skip").getAsInt(), req.get("take").getAsInt()));
    }

    /** A new buzz of the user, at the top (under the ApiServer's lock, as every call is). */
    public Buzz post(ApiServer.User user, String value, int type) {
        Buzz buzz = new Buzz(String.valueOf(nextId++), user, value, type);
        buzzes.add(0, buzz);
        return buzz;
    }

    /** The page of one kind: 0 all, 1 of the last day, 2 of the users one follows, 3 one's own. */
    private JsonElement list(JsonObject req, ApiServer.User me) {
        int kind = req.get("buzz_kind").getAsInt();
        long dayAgo = System.currentTimeMillis() - DAY;
        List<String> following = api.following(me);
        Predicate<Buzz> ofKind = kind == 1 ? b -> b.time.getTime() > dayAgo
                : kind == 2 ? b -> following.contains(b.user.id)
                : kind == 3 ? b -> b.user == me
                : b -> true;
        JsonArray page = new JsonArray();
        buzzes.stream().filter(ofKind).skip(req.get("skip").getAsInt()).limit(req.get("take").getAsInt())
                .forEach(b -> page.add(json(b, me, 0, 1)));
        return page;
    }

    private Buzz buzz(JsonObject req) {
        for (Buzz buzz : buzzes) {
            if (buzz.id.equals(str(req, "buzz_id"))) {
                return buzz;
            }
        }
        throw new ApiServer.Fail(BUZZ_NOT_FOUND);
    }

    private static Comment comment(Buzz buzz, String id) {
        return find(buzz.comments, id);
    }

    private static Comment find(List<Comment> comments, String id) {
        for (Comment comment : comments) {
            if (comment.id.equals(id)) {
                return comment;
            }
        }
        throw new ApiServer.Fail(COMMENT_NOT_FOUND);
    }

    private static void mustOwn(ApiServer.User owner, ApiServer.User me) {
        if (owner != me) {
            throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
    }

    private static JsonElement added(Comment comment, ApiServer.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("cmt_id", comment.id);
        data.addProperty("point", me.points);
        return data;
    }

    /** The buzz as the app reads it, with the page of its comments from skip. */
    private JsonObject json(Buzz buzz, ApiServer.User me, int skip, int take) {
        JsonObject o = author(buzz.user);
        o.addProperty("buzz_id", buzz.id);
        o.addProperty("buzz_val", buzz.value);
        o.addProperty("buzz_type", buzz.type);
        o.addProperty("buzz_time", time(buzz.time));
        o.addProperty("is_app", 1);
        o.addProperty("is_like", buzz.likes.contains(me.id) ? 1 : 0);
        o.addProperty("like_num", buzz.likes.size());
        o.addProperty("cmt_num", buzz.comments.size());
        o.addProperty("cmt_point", commentPoint);
        o.addProperty("is_fav", api.following(me).contains(buzz.user.id) ? 1 : 0);
        o.addProperty("video_call_waiting", api.settings.waiting(buzz.user, "video_call_waiting"));
        if (buzz.type == 1) {
            String url = "http://api.imagehost.example:" + ImageServer.PORT + "/api=load_img&token=" + me.token
                    + "&img_id=" + buzz.value + "&img_kind=2";
            o.addProperty("img_s3_url", url);
            o.addProperty("img_s3_url_original", url);
        }
        o.add("comment", comments(buzz.comments, me, skip, take));
        return o;
    }

    private static JsonArray comments(List<Comment> comments, ApiServer.User me, int skip, int take) {
        JsonArray page = new JsonArray();
        comments.stream().skip(skip).limit(take).forEach(c -> {
            JsonObject o = author(c.user);
            o.addProperty("cmt_id", c.id);
            o.addProperty("cmt_val", c.value);
            o.addProperty("cmt_time", time(c.time));
            o.addProperty("sub_cmt_num", c.replies.size());
            o.add("sub_comment", comments(c.replies, me, 0, FIRST_REPLIES));
            page.add(o);
        });
        return page;
    }

    /** The user as the app's lists show them: id, name, avatar and gender. */
    static JsonObject author(ApiServer.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("user_name", str(user.profile, "user_name"));
        o.addProperty("ava_id", str(user.profile, "ava_id"));
        o.addProperty("gender", user.profile.has("gender") ? user.profile.get("gender").getAsInt() : 0);
        return o;
    }

    /** The time as the app reads it: GMT, yyyyMMddHHmmss. */
    static String time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
