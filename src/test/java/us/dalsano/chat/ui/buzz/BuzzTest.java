/*
 * Drives the signed-in app under Robolectric, from the splash screen into the timeline tab,
 * against an API server, an image server and a chat server that run in the same JVM on the app's
 * ports. Each test seeds posts straight into the API server's buzz store, then clicks through the
 * list fragment's views and checks both the adapter's rows and the server's data. The app's
 * loaders answer asynchronously, so user actions alternate with waitFor, which advances and pumps
 * the main looper until a condition holds; idle only drains what is already queued. The servers
 * are started once for the class and shared by every test, while signIn empties the posts and
 * registers two new users before each test.
 */
package us.dalsano.chat.ui.buzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import ntq.lbs.mediapicker.activities.MediaPickerActivity;

import standin.api.ApiServer;
import standin.api.BuzzApi;
import standin.api.ImageServer;
import standin.chat.ChatServer;
import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.detail.DetailPictureBuzzActivity;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.MyPostBuzzListFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The timeline from the app's start, signed in, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class BuzzTest {
    /**
     * Shared by every test in the class: created in startServers and stopped in stopServers.
     */
    private static ApiServer api;
    private static ImageServer images;
    private static ChatServer chat;

    /**
     * me is the signed-in user whose id and token go into the preferences; other writes the posts
     * that me finds on the timeline.
     */
    private ApiServer.User me;
    private ApiServer.User other;
    /**
     * Set only by openTimeline, so helpers that reach main must run after a test has opened the
     * timeline.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServers() throws Exception {
        // The API server must start first, because the image server is handed the api instance.
        api = bound(() -> ApiServer.start(ApiServer.PORT));
        images = bound(() -> ImageServer.start(ImageServer.PORT, api));
        // The chat server is given a check on (user, token) that answers false for every pair.
        chat = new ChatServer((user, token) -> false);
        // chat.start is wrapped in a Callable that returns the server, so that bound can retry it
        // like the other two.
        bound(() -> {
            chat.start(BuildConfig.CHAT_SERVER_PORT);
            return chat;
        });
    }

    /** The app's ports may be held for a while by another build on the same machine. */
    private static <T> T bound(Callable<T> start) throws Exception {
        // Tries up to 301 times with one second between tries, so a busy port is given about five
        // minutes; the last BindException is rethrown, and any other exception escapes on the
        // first try.
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopServers() {
        // Stops the servers in the reverse of their start order, so api goes last because images
        // was built on it.
        chat.stop();
        images.stop();
        api.stop();
    }

    @Before
    public void signIn() {
        // Server data is changed only under the api lock, as post does too.
        synchronized (api) {
            // Users are not removed between tests, only posts, so each test starts with an empty
            // timeline but registers a new pair of users.
            api.buzz.buzzes.clear();
            me = user("Anna");
            other = user("Ben");
        }
        // These preferences are what the app reads at start to treat the session as signed in: id,
        // token, name and a finished-registration flag of 1.
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId(me.id);
        pref.saveToken(me.token);
        pref.saveUserName("Anna");
        pref.saveFinishRegister(1);
        // Robolectric does not make the providers of the manifest, as Android does at the start
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Registers with only a user name and returns the server's record, which carries the id and
     * token used for the sign-in.
     */
    private static ApiServer.User user(String name) {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("user_name", name);
        return api.register(signUp);
    }

    @Test
    public void theTimelineListsThePostsAndAStatusGoesToTheTopOfAllAndMine() {
        // The post is seeded before the timeline opens, so the first load already holds it.
        post(other, "Hello from Ben");
        BaseBuzzListFragment all = openTimeline();
        waitFor(() -> rows(all) == 1);
        assertEquals("Hello from Ben", text(row(all, 0), R.id.buzz_status));

        View screen = all.requireView();
        // Tapping the prompt opens the status input, and only then is the edit field filled.
        screen.findViewById(R.id.tv_buzz_input_a_status).performClick();
        ((TextView) screen.findViewById(R.id.ed_input_my_status)).setText("My first post");
        screen.findViewById(R.id.bt_buzz_post_status).performClick();

        // The new post is expected at row 0 and at index 0 of the server's list, so both list the
        // newest post first.
        waitFor(() -> rows(all) == 2);
        assertEquals("My first post", text(row(all, 0), R.id.buzz_status));
        assertEquals("My first post", api.buzz.buzzes.get(0).value);
        // After a successful post the share panel collapses.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_share_my_status).getVisibility());

        BuzzFragment timeline = (BuzzFragment) mainFragment().getActiveTab();
        // The last pager position is count - 1, which is where the test expects the page of the
        // user's own posts.
        timeline.switchTab(timeline.getViewPager().getAdapter().getCount() - 1);
        BaseBuzzListFragment mine = page(MyPostBuzzListFragment.class);
        waitFor(() -> rows(mine) == 1);
        assertEquals("My first post", text(row(mine, 0), R.id.buzz_status));
    }

    @Test
    public void anEmptyStatusOrCommentIsNotSent() {
        post(other, "Hello from Ben");
        BaseBuzzListFragment all = openTimeline();
        waitFor(() -> rows(all) == 1);
        View screen = all.requireView();

        screen.findViewById(R.id.tv_buzz_input_a_status).performClick();
        ((TextView) screen.findViewById(R.id.ed_input_my_status)).setText(" \u3000 ");
        screen.findViewById(R.id.bt_buzz_post_status).performClick();
        // Opens the comment input from row 0; the comment is then sent with the keyboard's send
        // action instead of the send button.
        row(all, 0).findViewById(R.id.input_new_comment_list_buzz).performClick();
        ((TextView) screen.findViewById(R.id.ed_buzz_input_comment)).setText("\u3000");
        ((TextView) screen.findViewById(R.id.ed_buzz_input_comment)).onEditorAction(
                android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        // Nothing should reach the server here, so a single idle stands in for waiting on a
        // condition.
        idle();

        // The seeded post is still the only one and carries no comment.
        assertEquals(1, api.buzz.buzzes.size());
        assertTrue(api.buzz.buzzes.get(0).comments.isEmpty());
    }

    @Test
    public void aLikeCountsAndASecondTapTakesItBack() {
        BuzzApi.Buzz buzz = post(other, "Like me");
        BaseBuzzListFragment all = openTimeline();
        waitFor(() -> rows(all) == 1);

        // The like frame shows the count as its text, so after one tap it reads 1 and the server
        // lists me among the likers.
        row(all, 0).findViewById(R.id.frame_like_number_list_buzz).performClick();
        waitFor(() -> "1".equals(text(row(all, 0), R.id.frame_like_number_list_buzz)));
        assertTrue(buzz.likes.contains(me.id));

        // A second tap on the same row takes the like back, and the count returns to 0.
        row(all, 0).findViewById(R.id.frame_like_number_list_buzz).performClick();
        waitFor(() -> "0".equals(text(row(all, 0), R.id.frame_like_number_list_buzz)));
        assertFalse(buzz.likes.contains(me.id));
    }

    @Test
    public void aCommentShowsUnderThePostAndAReplyInItsDetail() {
        BuzzApi.Buzz buzz = post(other, "Comment on me");
        BaseBuzzListFragment all = openTimeline();
        waitFor(() -> rows(all) == 1);

        row(all, 0).findViewById(R.id.input_new_comment_list_buzz).performClick();
        View screen = all.requireView();
        ((TextView) screen.findViewById(R.id.ed_buzz_input_comment)).setText("Nice!");
        screen.findViewById(R.id.bt_buzz_list_send_comment).performClick();
        // The row gets a comment_value view only once it is rebound with a comment, so its
        // presence marks the update.
        waitFor(() -> rows(all) == 1 && row(all, 0).findViewById(R.id.comment_value) != null);
        assertEquals("Nice!", text(row(all, 0), R.id.comment_value));
        assertEquals("Nice!", buzz.comments.get(0).value);

        // Reply on a comment opens the post's detail page as the active page of the navigation
        // manager.
        row(all, 0).findViewById(R.id.comment_reply).performClick();
        idle();
        BuzzDetail detail = (BuzzDetail) main.getNavigationManager().getActivePage();
        waitFor(() -> detail.getBuzzListItem() != null);
        // The reply is typed into the detail footer's edit field, reached through its getters.
        detail.getBuzzDetailMain().getBuzzDetailListView().getBuzzDetailFooter().getEtInputComment().setText("Thanks");
        detail.requireView().findViewById(R.id.bt_buzz_detail_add_comment).performClick();
        waitFor(() -> !buzz.comments.get(0).replies.isEmpty());
        assertEquals("Thanks", buzz.comments.get(0).replies.get(0).value);
        // In the detail, row 0 is the post and row 1 its first comment, whose replies sit in the
        // comment_replies container.
        waitFor(() -> detailRows(detail) == 2 && ((TextView) detailRow(detail, 1).findViewById(R.id.comment_replies)
                .findViewById(R.id.comment_value)) != null);
        View reply = ((android.view.ViewGroup) detailRow(detail, 1).findViewById(R.id.comment_replies)).getChildAt(0);
        assertEquals("Thanks", text(reply, R.id.comment_value));
    }

    @Test
    public void theDetailPagesThroughEveryComment() {
        BuzzApi.Buzz buzz = post(other, "Ask me anything");
        BaseBuzzListFragment all = openTimeline();
        waitFor(() -> rows(all) == 1);
        // one more than a page of the detail
        for (int i = 1; i <= 11; i++) {
            comment(all, 0, "Question " + i);
            // A per-iteration copy, because the lambda needs an effectively final value.
            int sent = i;
            // Each comment is confirmed before the next is sent, so the server stores them in
            // sending order.
            waitFor(() -> buzz.comments.size() == sent && rows(all) == 1
                    && row(all, 0).findViewById(R.id.comment_value) != null);
        }

        row(all, 0).findViewById(R.id.buzz_status).performClick();
        idle();
        BuzzDetail detail = (BuzzDetail) main.getNavigationManager().getActivePage();
        // The first page holds the post row plus ten comments.
        waitFor(() -> detailRows(detail) == 1 + 10);
        RecyclerView comments = detail.getBuzzDetailMain().getPullToRefreshListView().getRecyclerView();
        // A 480 by 400 layout gives the list a viewport to scroll, and scrolling far past the end
        // asks for the next page.
        comments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        comments.layout(0, 0, 480, 400);
        comments.scrollBy(0, 100_000);
        waitFor(() -> detailRows(detail) == 1 + 11);
        // The last row, 11, is the first comment sent, so the detail lists comments newest first
        // and the oldest comes with the second page.
        assertEquals("Question 1", text(detailRow(detail, 11), R.id.comment_value));
    }

    @Test
    public void onlyOnesOwnPostsAndCommentsOfferDeleteAndDeletingRemovesThem() {
        BuzzApi.Buzz others = post(other, "Not yours");
        // Posted second, my post is newest and so sits at row 0, above the other user's post.
        BuzzApi.Buzz mine = post(me, "Mine");
        BaseBuzzListFragment all = openTimeline();
        waitFor(() -> rows(all) == 2);
        // Only my own post offers delete.
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.buzz_item_delete).getVisibility());
        assertEquals(View.GONE, row(all, 1).findViewById(R.id.buzz_item_delete).getVisibility());

        comment(all, 1, "My comment");
        waitFor(() -> rows(all) == 2 && row(all, 1).findViewById(R.id.comment_delete) != null);
        row(all, 1).findViewById(R.id.comment_delete).performClick();
        confirm();
        // Waits for the server to drop the comment and for the row to be rebound without a delete
        // button.
        waitFor(() -> others.comments.isEmpty() && rows(all) == 2 && row(all, 1).findViewById(R.id.comment_delete) == null);

        row(all, 0).findViewById(R.id.buzz_item_delete).performClick();
        confirm();
        waitFor(() -> rows(all) == 1);
        assertFalse(api.buzz.buzzes.contains(mine));
        assertEquals("Not yours", text(row(all, 0), R.id.buzz_status));
    }

    @Test
    public void aPhotoPostUploadsThePickedPictureAndOpensFullScreen() throws Exception {
        BaseBuzzListFragment all = openTimeline();
        // Waits for the first load to finish, so that it cannot replace the list after the photo
        // post.
        waitFor(() -> !all.getBuzzListGui().getPullToRefreshView().isRefreshing());
        // With the permission already granted, the photo button opens the media picker straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        all.requireView().findViewById(R.id.ib_buzz_take_a_photo).performClick();

        // The picker is started for a result from main; its intent is kept to answer main later.
        ShadowActivity.IntentForResult pickerStart = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, pickerStart.intent).setup().get();
        // A 40 by 30 blue PNG in the cache directory is the picture to be picked.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers whatever the picker started next with the file's Uri, as if the user had chosen
        // it.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Hands the picker's result back to main as the reply to its original request.
        shadowOf(main).receiveResult(pickerStart.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        View send = all.requireView().findViewById(R.id.bt_buzz_post_status);
        // The send button is enabled once a picture is attached, even with no text.
        assertTrue(send.isEnabled());
        send.performClick();

        waitFor(() -> rows(all) == 1);
        BuzzApi.Buzz buzz = api.buzz.buzzes.get(0);
        // Type 1 marks a photo post; the post helper below sends type 0.
        assertEquals(1, buzz.type);
        // The post's value is the key under which the image server stored the upload, and the
        // stored bytes match the file's length.
        assertEquals(photo.length(), api.images.get(buzz.value).length);
        row(all, 0).findViewById(R.id.buzz_image).performClick();
        Intent fullScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailPictureBuzzActivity.class.getName(), fullScreen.getComponent().getClassName());
        Activity picture = Robolectric.buildActivity(DetailPictureBuzzActivity.class, fullScreen).setup().get();
        ImageView image = picture.findViewById(R.id.detail_picture_buzz_image);
        // The full-screen picture is loaded from the image server asynchronously, so the test
        // waits for a bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // A blue top-left pixel shows that the image round-tripped from the picked file.
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    private BuzzApi.Buzz post(ApiServer.User author, String text) {
        synchronized (api) {
            // Posts a text post (type 0) directly on the server under the api lock, bypassing the
            // app.
            return api.buzz.post(author, text, 0);
        }
    }

    /**
     * Sends a comment on a row through the list's input and does not wait; callers wait for the
     * server and the row themselves.
     */
    private void comment(BaseBuzzListFragment list, int position, String text) {
        row(list, position).findViewById(R.id.input_new_comment_list_buzz).performClick();
        View screen = list.requireView();
        ((TextView) screen.findViewById(R.id.ed_buzz_input_comment)).setText(text);
        screen.findViewById(R.id.bt_buzz_list_send_comment).performClick();
    }

    /** From the launcher to the timeline tab; its first page, the list of all posts. */
    private BaseBuzzListFragment openTimeline() {
        // The intent the splash screen starts is reused to build MainActivity, so main gets
        // whatever extras the splash routing put in it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent route = shadowOf(splash).getNextStartedActivity();
        // visible() attaches the activity's window, so the RecyclerViews lay out and bind their
        // rows.
        main = Robolectric.buildActivity(MainActivity.class, route).setup().visible().get();
        idle();
        mainFragment().requireView().findViewById(R.id.main_tab_timeline).performClick();
        idle();
        BuzzFragment timeline = (BuzzFragment) mainFragment().getActiveTab();
        // Position 0 of the timeline's pager adapter is the list of all posts.
        return (BaseBuzzListFragment) timeline.getViewPager().getAdapter()
                .instantiateItem(timeline.getViewPager(), 0);
    }

    private MainFragment mainFragment() {
        return (MainFragment) main.getNavigationManager().getActivePage();
    }

    /**
     * Idles first, so that a tab switch has committed its fragments; throws an AssertionError if
     * no child fragment of the active tab has the type.
     */
    private BaseBuzzListFragment page(Class<? extends BaseBuzzListFragment> type) {
        idle();
        for (Fragment page : mainFragment().getActiveTab().getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return (BaseBuzzListFragment) page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView recycler(BaseBuzzListFragment list) {
        return list.getBuzzListGui().getBuzzListGuiBuzzList().getBuzzListView().getRecyclerView();
    }

    /**
     * Counts adapter items, not laid-out children, so it is right before any layout happens.
     */
    private static int rows(BaseBuzzListFragment list) {
        return list.getBuzzListAdapter().getItemCount();
    }

    private static View row(BaseBuzzListFragment list, int position) {
        return SignedInApp.row(recycler(list), position);
    }

    private static int detailRows(BuzzDetail detail) {
        return detail.getCommentsListAdapter().getItemCount();
    }

    /**
     * Lays the detail list out 4000 pixels tall, so that all twelve rows of the paging test are
     * bound; findViewHolderForAdapterPosition gives null for an unbound position, which would
     * throw here.
     */
    private static View detailRow(BuzzDetail detail, int position) {
        RecyclerView recycler = detail.getBuzzDetailMain().getPullToRefreshListView().getRecyclerView();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog, with idles before it so the dialog has
     * been shown and after it so its action runs.
     */
    private static void confirm() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run (loaders answer on it) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each of up to 500 rounds advances the looper clock by 100 ms and runs what is due, then
        // sleeps 10 ms of real time so that server threads can answer; that is at most 50 seconds
        // of looper time before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
