package us.dalsano.chat.ui.profile;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.common.ProfilePictureTheaterBase;
import us.dalsano.chat.common.ProfilePictureTheaterFromProfile;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.util.preferece.Preferences;

/**
 * A profile's pictures on the whole screen, opened at the one tapped. Back and see-all return to
 * the profile; a tap on a picture hides or shows the bars. Like, comment, save, delete and report
 * have no server action here and do nothing.
 */
public class DetailPictureProfileActivity extends AppCompatActivity
        implements ProfilePictureTheaterBase.OnProfilePictureClickListener {
    private ProfilePictureTheaterFromProfile mTheater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null picture list in the extras becomes a list of the opened picture alone.
        ProfilePictureData data = ProfilePictureData.fromBundle(getIntent().getExtras());
        mTheater = new ProfilePictureTheaterFromProfile(this, data, new ImageFetcher(this));
        // The bars are found by id in the content view, so the theater's view has to be the
        // content before a tap toggles them.
        setContentView(mTheater.getView());
        mTheater.setNavigatorBar();
        mTheater.setBottomPanel(data, Preferences.getInstance().getSaveImagePoints());
        mTheater.setOnClickListener(this);
    }

    @Override
    public void onViewPagerClick(View view) {
        View bars = findViewById(R.id.activity_detail_picture_profile_bottom);
        // Both bars follow the bottom bar's state, so they always end up showing or hidden
        // together.
        int visibility = bars.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bars.setVisibility(visibility);
        findViewById(R.id.activity_detail_picture_profile_navigator).setVisibility(visibility);
    }

    @Override
    public void onBtnBackClick(View view) {
        finish();
    }

    @Override
    public void onBtnSeeAllClick(View view) {
        finish();
    }

    @Override
    public void onBtnSaveProfilePicClick(View view) {
    }

    @Override
    public void onBtnSaveMyProfilePicClick(View view) {
    }

    @Override
    public void onBtnLikeClick(View view) {
    }

    @Override
    public void onBtnCommentClick(View view) {
    }

    @Override
    public void onBtnDeletePicClick(View view) {
    }

    @Override
    public void onBtnReportPicClick(View view) {
    }
}
