/*
 * Shows the pictures of a user's backstage in a grid. Callers go through startManagerBackstage,
 * which puts the user id and the is-other flag in the intent. onCreate picks the title from the
 * flag, builds an adapter that turns each image id into a square ImageView filled by ImageFetcher,
 * and starts a single BackstageRequest. receiveResponse replaces the adapter's ids with those in
 * the answer, or shows an error dialog when the code is not 0; while the grid has no ids, the
 * empty text shows instead.
 */
package us.dalsano.chat.ui.backstage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.actionbar.NoFragmentActionBar;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.BackstageRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.response.BackstageResponse;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.ui.BaseFragmentActivity;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A user's backstage: the pictures they keep apart from their profile, as the server lists them. */
public class ManageBackstageActivity extends BaseFragmentActivity {
    /**
     * Intent extra keys written by startManagerBackstage and read back in onCreate, so the two
     * must match.
     */
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_IS_OTHER = "is_other";
    /**
     * The only loader this screen runs; parseResponse does not look at the id.
     */
    private static final int LOADER_BACKSTAGE = 0;
    private static final int IMAGE_KIND_PHOTO = 2;

    /**
     * Holds image ids, not views; getView turns each id into a picture when its cell is drawn.
     */
    private ArrayAdapter<String> mAdapter;

    /** Opens the signed-in user's own backstage. */
    public static void startManagerBackstage(Activity activity, String userId) {
        // isOther is false, so onCreate titles the screen with my_backstage_title.
        startManagerBackstage(activity, userId, false);
    }

    /** isOther: the backstage is another user's, opened from a link. */
    public static void startManagerBackstage(Activity activity, String userId, boolean isOther) {
        activity.startActivity(new Intent(activity, ManageBackstageActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_IS_OTHER, isOther));
    }

    @Override
    public boolean isNoTitle() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_backstage);
        // With is_other true the title is backstage_title; a missing extra counts as false, giving
        // my_backstage_title.
        setTitle(getIntent().getBooleanExtra(EXTRA_IS_OTHER, false) ? R.string.backstage_title : R.string.my_backstage_title);
        new NoFragmentActionBar(this).syncActionBar();

        ImageFetcher imageFetcher = new ImageFetcher(this);
        int size = getResources().getDimensionPixelSize(R.dimen.backstage_picture);
        String token = UserPreferences.getInstance().getToken();
        // The layout resource 0 is never inflated, because getView below builds its own ImageView
        // instead of calling the superclass.
        mAdapter = new ArrayAdapter<String>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is, but it gets its size again and a new load
                // for the id now at this position, so it never keeps an old picture's request.
                ImageView picture = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                picture.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                imageFetcher.loadImage(new ImageRequest(token, getItem(position), IMAGE_KIND_PHOTO), picture, size, null);
                return picture;
            }
        };
        GridView grid = findViewById(R.id.gv_backstage);
        // The grid shows this view instead whenever the adapter holds no ids, both before the
        // answer arrives and when the list comes back empty.
        grid.setEmptyView(findViewById(R.id.tv_backstage_empty));
        grid.setAdapter(mAdapter);
        // The user id from the intent picks whose backstage is listed; the token comes from
        // UserPreferences.
        restartRequestServer(LOADER_BACKSTAGE, new BackstageRequest(token, getIntent().getStringExtra(EXTRA_USER_ID)));
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        // Each answer is parsed as a BackstageResponse, since this screen starts only one kind of
        // request.
        return new BackstageResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Any code other than 0 shows the error dialog, and the grid keeps what it already had.
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(this, R.string.common_error, response.getCode());
            return;
        }
        // Clearing first makes a repeated answer replace the ids rather than add to them;
        // ArrayAdapter redraws the grid after each change by default.
        mAdapter.clear();
        mAdapter.addAll(((BackstageResponse) response).getImageIds());
    }
}
