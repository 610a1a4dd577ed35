package us.dalsano.chat.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.dalsano.chat.BaseApp;

/**
 * Emoji travel in messages as their Unicode characters (the "code") and are shown as images: the
 * drawable emoji_&lt;hex code point&gt;, put in HTML as &lt;img src="emoji_1f600"&gt; for
 * Html.fromHtml with an image getter that loads drawables by name.
 */
public class EmojiUtils {

    private static final String DRAWABLE_PREFIX = "emoji_";
    /**
     * Matches the tags convertCodeToEmoji writes, with or without the closing slash.
     */
    private static final Pattern EMOJI_IMAGE = Pattern.compile("<img src=\"" + DRAWABLE_PREFIX + "([0-9a-f]+)\"\\s*/?>");

    /** HTML in which every character the app has an emoji image for is that image. */
    public static String convertCodeToEmoji(String text) {
        StringBuilder html = new StringBuilder();
        // Walks by code point, so a character outside the BMP (two chars) stays whole: U+1F600
        // gives "emoji_1f600".
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // toHexString is lowercase and unpadded, as EMOJI_IMAGE expects.
            String name = DRAWABLE_PREFIX + Integer.toHexString(codePoint);
            // Looks up every character, letters included; those without a drawable are copied
            // unchanged.
            if (hasEmojiImage(name)) {
                html.append("<img src=\"").append(name).append("\"/>");
            } else {
                html.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return html.toString();
    }

    /** Replaces the emoji images in HTML (as Html.toHtml writes them) by their characters. */
    public static String convertEmojiToCode(String html) {
        Matcher matcher = EMOJI_IMAGE.matcher(html);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            String emoji = new String(Character.toChars(Integer.parseInt(matcher.group(1), 16)));
            // quoteReplacement keeps a $ or \ in the emoji from being read as a group reference.
            matcher.appendReplacement(text, Matcher.quoteReplacement(emoji));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    /** Escapes the tag characters of a message, so that showing it as HTML shows them as typed. */
    public static String convertTag(String text) {
        return text.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * True when the app has a drawable of that name; getIdentifier returns 0 when there is none.
     */
    private static boolean hasEmojiImage(String name) {
        BaseApp app = BaseApp.get();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName()) != 0;
    }
}
