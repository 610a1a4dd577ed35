/*
 * Checks the in-call chat editor's emoji round trip. convertCodeToEmoji turns emoji into HTML that
 * Html.fromHtml shows as images taken from the app's drawables. convertEmojiToCode turns the
 * editor's HTML back into the typed text. convertTag is checked for keeping HTML-like text
 * literal.
 */
package us.dalsano.chat.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-call chat editor's round trip: emoji characters, images in the editor, characters again. */
@RunWith(RobolectricTestRunner.class)
public class EmojiUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Resolves an image source to a drawable of that name in the app's package. Bounds must be
     * set, because a Drawable's default bounds are empty and the image would take up no space.
     */
    private final Html.ImageGetter mEmojiGetter = source -> {
        Drawable drawable = ContextCompat.getDrawable(mContext,
                mContext.getResources().getIdentifier(source, "drawable", mContext.getPackageName()));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    };

    @Test
    public void emojiBecomeImagesAndComeBackAsTheSameText() {
        String text = "Hi \uD83D\uDE00 and \u2764 \uD83D\uDE80";

        // The ImageSpan count shows which emoji were turned into images.
        Spanned edited = Html.fromHtml(EmojiUtils.convertCodeToEmoji(text), mEmojiGetter, null);
        // the two emoji with an image are images, the rocket stays a character
        assertEquals(2, edited.getSpans(0, edited.length(), android.text.style.ImageSpan.class).length);

        // The editor's content goes back to HTML, emoji codes are turned into characters, and the
        // result becomes plain text. The trim removes the line breaks added by the paragraph that
        // Html.toHtml wraps around the text.
        String sent = Html.fromHtml(EmojiUtils.convertEmojiToCode(Html.toHtml(edited))).toString().trim();
        assertEquals(text, sent);
    }

    @Test
    public void taggedTextShowsAsTyped() {
        String typed = "<b>hi</b> <3";
        // Without convertTag, fromHtml would read the b tags as bold and drop them. With it, the
        // text shows exactly as typed.
        assertEquals(typed, Html.fromHtml(EmojiUtils.convertTag(typed)).toString());
    }
}
