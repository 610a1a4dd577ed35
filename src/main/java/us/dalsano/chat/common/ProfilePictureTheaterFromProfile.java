/*
 * Configures the inherited picture viewer with the fullest set of controls. The navigator bar gets
 * back and see-all labels, and like and comment controls are shown for every picture. Ownership is
 * decided by comparing the picture's user ID with the stored current user ID. The owner gets
 * personal-save and delete buttons, while anyone else gets the save button with a lock icon and a
 * report button. setOnClickListener attaches this object to all eight labels, and onClick forwards
 * each tap by view ID to the stored listener, ignoring taps when none is set.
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
import us.dalsano.chat.util.preferece.UserPreferences;

public class ProfilePictureTheaterFromProfile extends ProfilePictureTheaterBase
                                              implements View.OnClickListener {

    public ProfilePictureTheaterFromProfile(AppCompatActivity activity, ProfilePictureData profilePictureData, ImageFetcher imageFetcher) {
        super(activity, profilePictureData, imageFetcher);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Shows both labels as the layout defines them, without changing their text or icons.
     */
    public void setNavigatorBar() {
        if (mNavigatorBar != null) {
            TextView txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_back);
            txt.setVisibility(View.VISIBLE);

            txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_see_all);
            txt.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomPanel(ProfilePictureData data, int saveImagePoints) {
        if (mBottomPanel != null) {
            // Runs before the ownership check, so like and comment appear for the owner and for
            // other users alike.
            showCommunicateButton();

            UserPreferences userPreference = UserPreferences.getInstance();
            String currentUserId = userPreference.getUserId();
            String userId = data.getUserId();

            // equals is called on the current ID, so that ID must be non-null. A null ID on the
            // data counts as another user.
            if (currentUserId.equals(userId)) {
                FrameLayout savePicMeWrapView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_me_wrap);
                savePicMeWrapView.setVisibility(View.VISIBLE);

                TextView txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_delete_pic);
                txt.setVisibility(View.VISIBLE);

            } else {
                FrameLayout savePicWrapView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_wrap);
                ImageView lockView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_lock_state);

                // saveImagePoints comes from the caller: 1 shows lock_save_pic and 0 shows
                // unlock_save_pic.
                if (saveImagePoints > 0) {
                    lockView.setImageResource(R.drawable.lock_save_pic);
                } else {
                    lockView.setImageResource(R.drawable.unlock_save_pic);
                }
                savePicWrapView.setVisibility(View.VISIBLE);

                TextView txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_report);
                txt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses mBottomPanel without a check, which holds only because its sole caller runs it inside
     * setBottomPanel's null guard. The wrap is made visible, while clicks are registered on the
     * inner comment label.
     */
    private void showCommunicateButton() {
        FrameLayout commentView = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_txt_comment_wrap);
        commentView.setVisibility(View.VISIBLE);

        TextView txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_like);
        txt.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnClickListener(OnProfilePictureClickListener listener) {
        super.setOnClickListener(listener);

        // Both panels are used without null checks, so they must exist before a listener is set.
        // Labels that setBottomPanel leaves hidden are still registered here.
        TextView txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_back);
        txt.setOnClickListener(this);

        txt = mNavigatorBar.findViewById(R.id.activity_detail_picture_profile_txt_see_all);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_delete_pic);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_me);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_report);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_txt_comment);
        txt.setOnClickListener(this);

        txt = mBottomPanel.findViewById(R.id.activity_detail_picture_profile_like);
        txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mOnProfilePictureClickListener != null) {
            int id = view.getId();

            // Eight IDs are handled; any other view ID does nothing.
            switch (id) {
                case R.id.activity_detail_picture_profile_txt_back:
                    mOnProfilePictureClickListener.onBtnBackClick(view);
                    break;
                case R.id.activity_detail_picture_profile_txt_see_all:
                    mOnProfilePictureClickListener.onBtnSeeAllClick(view);
                    break;
                case R.id.activity_detail_picture_profile_like:
                    mOnProfilePictureClickListener.onBtnLikeClick(view);
                    break;
                case R.id.activity_detail_picture_profile_txt_comment:
                    mOnProfilePictureClickListener.onBtnCommentClick(view);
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
                case R.id.activity_detail_picture_profile_report:
                    mOnProfilePictureClickListener.onBtnReportPicClick(view);
                    break;

            }
        }
    }
}
