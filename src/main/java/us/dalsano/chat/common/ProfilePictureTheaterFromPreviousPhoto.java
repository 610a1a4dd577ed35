/*
 * Configures the inherited picture pager for browsing several photos. Each page selection also has
 * the adapter load that page's image with the unlock check switched on. The navigator bar turns
 * its back label into a text-only close button and shows the see-all label only when the user is
 * not viewing their own gallery. The bottom panel shows a delete button when the picture's user ID
 * matches the stored current user. Otherwise it shows a save button whose lock icon reflects the
 * stored save-image points. Taps on the five registered labels are forwarded by view ID to the
 * stored listener.
 */
package us.dalsano.chat.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class ProfilePictureTheaterFromPreviousPhoto extends ProfilePictureTheaterBase
                                                    implements View.OnClickListener {

    public ProfilePictureTheaterFromPreviousPhoto(AppCompatActivity activity, ProfilePictureData profilePictureData, ImageFetcher imageFetcher) {
        super(activity, profilePictureData, imageFetcher);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onPageSelected(int position) {
        // The inherited handling runs first, and only then is the adapter told to load the newly
        // selected page.
        super.onPageSelected(position);
        checkPageSelected(position);
    }

    public void checkPageSelected(int position) {
        // The flag is set before the load so that loadImageFromPage runs with the unlock check on;
        // nothing here ever sets it back to false.
        viewPagerAdapter.setIsCheckUnlockImage(true);
        viewPagerAdapter.loadImageFromPage(position);
    }

    public void setNavigatorBar(boolean isMyGallery) {
        if (mNavigatorBar != null) {
            TextView txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_back);
            txt.setText(R.string.common_close);
            // Passing null for all four sides removes any start, top, end or bottom icon the
            // layout gave the label, leaving only the close text.
            txt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            txt.setVisibility(View.VISIBLE);

            txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_see_all);
            int visibility;
            // Own gallery hides see-all entirely with GONE, so it takes no layout space; any other
            // gallery shows it.
            if (isMyGallery) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            txt.setVisibility(visibility);
        }
    }

    public void setBottomPanel(ProfilePictureData data) {
        if (mBottomPanel != null) {
            UserPreferences userPreference = UserPreferences.getInstance();
            String currentUserId = userPreference.getUserId();
            String userId = data.getUserId();

            // equals is called on the current ID, so that ID must be non-null. A null ID on the
            // data falls to the save branch.
            if (currentUserId.equals(userId)) {
                TextView txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_delete_pic);
                txt.setVisibility(View.VISIBLE);
            } else {
                FrameLayout savePicWrapView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_wrap);
                ImageView lockView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_lock_state);
                // Unlike the other setBottomPanel variants, the points are read from stored
                // preferences at call time rather than passed in. A positive count shows the
                // locked icon, while 0 or less shows the unlocked one.
                int saveImagePoints = Preferences.getInstance().getSaveImagePoints();

                if (saveImagePoints > 0) {
                    lockView.setImageResource(R.drawable.lock_save_pic);
                } else {
                    lockView.setImageResource(R.drawable.unlock_save_pic);
                }
                savePicWrapView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onPageChanged(boolean isOwner) {
        // Passes the new page's ownership straight to the inherited syncSaveButton.
        syncSaveButton(isOwner);
    }

    @Override
    public void setOnClickListener(OnProfilePictureClickListener listener) {
        super.setOnClickListener(listener);

        // No null check here, so both inherited panels must exist before a listener is set. The
        // standalone image view is not registered in this variant.
        TextView txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_back);
        txt.setOnClickListener(this);

        txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_see_all);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_me);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_delete_pic);
        txt.setOnClickListener(this);
    }

    /**
     * Does nothing until a listener is set.
     */
    @Override
    public void onClick(View view) {
        if (mOnProfilePictureClickListener != null) {
            int id = view.getId();

            switch (id) {
                case R.id.activity_detail_picture_profile_txt_back:
                    mOnProfilePictureClickListener.onBtnBackClick(view);
                    break;
                case R.id.activity_detail_picture_profile_txt_see_all:
                    mOnProfilePictureClickListener.onBtnSeeAllClick(view);
                    break;
                case R.id.activity_detail_picture_profile_save_pic:
                    mOnProfilePictureClickListener.onBtnSaveProfilePicClick(view);
                    break;
                case R.id.activity_detail_picture_profile_save_pic_me:
                    mOnProfilePictureClickListener.onBtnSaveMyProfilePicClick(view);
                    break;
                case R.id.activity_detail_picture_profile_delete_pic:
                    mOnProfilePictureClickListener.onBtnDeletePicClick(view);
                    break;

            }
        }
    }
}
