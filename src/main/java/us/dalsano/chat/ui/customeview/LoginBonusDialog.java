/*
 * Takes an image id through its arguments, keeps it across recreation through saved state, and
 * loads the picture with Glide from a URL built from the session token, the id and a fixed image
 * kind. updateImage can swap the picture while the dialog is shown. Before the view exists it only
 * stores the id, and onViewCreated loads it later. Any dismissal, by the close button or
 * otherwise, saves that the login bonus should not show again.
 */
package us.dalsano.chat.ui.customeview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Shows today's login bonus picture from the image server. Closing it marks the bonus as seen.
 */
public class LoginBonusDialog extends DialogFragment {

    private static final String ARGS_IMG_ID = "args_img_id";
    private static final int IMAGE_KIND_LOGIN_BONUS = 10;

    private ImageView mImageView;
    private String mImgId;

    /** Returns null when there is no picture to show. */
    public static LoginBonusDialog newInstance(String imgId) {
        // Callers must check for null before showing the dialog.
        if (TextUtils.isEmpty(imgId)) {
            return null;
        }
        Bundle arg = new Bundle();
        arg.putString(ARGS_IMG_ID, imgId);
        LoginBonusDialog fragment = new LoginBonusDialog();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so an id set by updateImage survives recreation
        // instead of going back to the first one.
        mImgId = (savedInstanceState != null ? savedInstanceState : requireArguments()).getString(ARGS_IMG_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_login_bonus, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.login_bonus_image);
        view.findViewById(R.id.login_bonus_close).setOnClickListener(v -> dismiss());
        displayImage();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_IMG_ID, mImgId);
    }

    public void updateImage(String imgId) {
        mImgId = imgId;
        if (mImageView != null) {
            displayImage();
        }
    }

    private void displayImage() {
        String token = UserPreferences.getInstance().getToken();
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(new ImageRequest(token, mImgId, IMAGE_KIND_LOGIN_BONUS).toURL()).into(mImageView);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        UserPreferences.getInstance().saveShouldShowLoginBonus(false);
    }
}
