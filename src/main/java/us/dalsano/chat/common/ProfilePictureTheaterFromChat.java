/*
 * Customizes the inherited picture viewer for a single picture. It reveals the back label and
 * shows one of two save buttons, chosen by whether the picture's user ID matches the stored
 * current user ID. It can also replace the pager with one image loaded from a URI string.
 * setOnClickListener registers this object on the back label, both save buttons and the standalone
 * image, and onClick forwards each tap to the stored listener by view ID.
 */
package us.dalsano.chat.common;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.preferece.UserPreferences;

public class ProfilePictureTheaterFromChat extends ProfilePictureTheaterBase
                                           implements View.OnClickListener {

    public ProfilePictureTheaterFromChat(AppCompatActivity activity, ProfilePictureData profilePictureData, ImageFetcher imageFetcher) {
        super(activity, profilePictureData, imageFetcher);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Only makes the back label visible; its text and icon stay as the layout defines them.
     */
    public void setNavigatorBar() {
        if (mNavigatorBar != null) {
            TextView txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_back);
            txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The caller supplies saveImagePoints. equals is called on the current ID, so that ID must be
     * non-null. A null user ID on the data never equals it, so that picture takes the other-user
     * branch.
     */
    public void setBottomPanel(ProfilePictureData data, int saveImagePoints) {
        if (mBottomPanel != null) {
            String currentUserId = UserPreferences.getInstance().getUserId();
            String userId = data.getUserId();

            if (!currentUserId.equals(userId)) {
                FrameLayout savePicWrapView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_wrap);
                ImageView lockView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_lock_state);

                // Any positive count shows the locked icon: 3 gives lock_save_pic, while 0 or a
                // negative value gives unlock_save_pic.
                if (saveImagePoints > 0) {
                    lockView.setImageResource(R.drawable.lock_save_pic);
                } else {
                    lockView.setImageResource(R.drawable.unlock_save_pic);
                }
                savePicWrapView.setVisibility(View.VISIBLE);
            } else {
                FrameLayout savePicMeWrapView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_me_wrap);
                savePicMeWrapView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateImageUri(String imgUri) {
        ImageView imgView = mView.findViewById(R.id.activity_detail_picture_profile_image);
        // INVISIBLE rather than GONE keeps the pager's layout space while the standalone image is
        // shown in its place.
        mViewPager.setVisibility(View.INVISIBLE);
        imgView.setImageURI(Uri.parse(imgUri));
    }

    @Override
    public void setOnClickListener(OnProfilePictureClickListener listener) {
        super.setOnClickListener(listener);

        // Both panels are used here without a null check, unlike the setup methods, so they must
        // exist before a listener is set.
        TextView txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_back);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_me);
        txt.setOnClickListener(this);

        ImageView imgView = mView.findViewById(R.id.activity_detail_picture_profile_image);
        imgView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mOnProfilePictureClickListener != null) {
            int id = view.getId();

            // Any view ID not listed falls through the switch and does nothing.
            switch (id) {
                case R.id.activity_detail_picture_profile_txt_back:
                    mOnProfilePictureClickListener.onBtnBackClick(view);
                    break;
                // A tap on the standalone image is forwarded as onViewPagerClick, so the listener
                // gets no separate callback for it.
                case R.id.activity_detail_picture_profile_image:
                    mOnProfilePictureClickListener.onViewPagerClick(view);
                    break;
                case R.id.activity_detail_picture_profile_save_pic:
                    mOnProfilePictureClickListener.onBtnSaveProfilePicClick(view);
                    break;
                case R.id.activity_detail_picture_profile_save_pic_me:
                    mOnProfilePictureClickListener.onBtnSaveMyProfilePicClick(view);
                    break;

            }
        }
    }
}
