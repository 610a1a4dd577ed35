/*
 * Shows one of the user's approved backstage pictures across the whole screen. onCreate reads the
 * image id from the intent extras through ProfilePictureData and has ImageFetcher load it as a
 * photo request signed with the stored token. A tap on the picture closes the activity.
 */
package us.dalsano.chat.ui.backstage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A backstage picture of the user's that was approved, on the whole screen; a tap closes it. */
public class DetailPictureBackstageApproveActivity extends Activity {
    /**
     * Kind code passed with every ImageRequest this screen makes; the backstage grid and the buzz
     * picture screen pass the same value.
     */
    private static final int IMAGE_KIND_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_picture_backstage_approve);
        ImageView picture = findViewById(R.id.detail_picture_backstage_image);
        picture.setOnClickListener(v -> finish());
        ProfilePictureData data = ProfilePictureData.fromBundle(getIntent().getExtras());
        // The display width in pixels is the requested size, so the picture is fetched to fill the
        // screen's width.
        new ImageFetcher(this).loadImage(new ImageRequest(UserPreferences.getInstance().getToken(),
                        data.getImageId(), IMAGE_KIND_PHOTO), picture,
                getResources().getDisplayMetrics().widthPixels, null);
    }
}
