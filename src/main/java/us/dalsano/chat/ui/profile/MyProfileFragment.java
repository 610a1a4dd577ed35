/*
 * Loads a user's basic profile from the server, shows it, and follows or unfollows that user.
 * Three requests share the loader ids below: info when the view is created, and add or remove
 * favourite on a tap of the follow button. Each answer passes through parseResponse, which picks
 * the response type by loader id, and then receiveResponse, which either fills the views or flips
 * the follow state and the stored favourite count. The follow button stays disabled from creation
 * until the info answer sets the real state, and from each tap until its answer arrives.
 */
package us.dalsano.chat.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.AddFavoriteRequest;
import us.dalsano.chat.connection.request.GetBasicInfoRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.request.RemoveFavoriteRequest;
import us.dalsano.chat.connection.response.AddFavoriteResponse;
import us.dalsano.chat.connection.response.GetBasicInfoResponse;
import us.dalsano.chat.connection.response.RemoveFavoriteResponse;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A user's profile: avatar, name, age and region, about, and their pictures; on another user's
 * profile, a button to follow them (add to favourites) or stop.
 */
public class MyProfileFragment extends BaseFragment implements ResponseReceiver {
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_SHOW_FAVORITE = "show_favorite";
    private static final int LOADER_INFO = 0;
    private static final int LOADER_ADD_FAVORITE = 1;
    private static final int LOADER_REMOVE_FAVORITE = 2;

    private String mUserId;
    /**
     * False until the info answer arrives; decides whether a tap sends a remove or an add.
     */
    private boolean mIsFavorite;
    private ImageView mImgAvatar;
    private TextView mTxtName;
    private TextView mTxtInfo;
    private TextView mTxtAbout;
    private Button mBtnFavorite;
    private LinearLayout mPictures;

    public static MyProfileFragment newInstance(String userId) {
        return newInstance(userId, true);
    }

    /** The profile shown after the user edited their own; it looks as any own profile does. */
    public static MyProfileFragment newInstance(String userId, String from) {
        return newInstance(userId);
    }

    /** showFavorite false shows the profile without the follow button. */
    public static MyProfileFragment newInstance(String userId, boolean showFavorite) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USER_ID, userId);
        bundle.putBoolean(ARG_SHOW_FAVORITE, showFavorite);
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserId = requireArguments().getString(ARG_USER_ID);
        mImgAvatar = view.findViewById(R.id.my_profile_avatar);
        mTxtName = view.findViewById(R.id.my_profile_name);
        mTxtInfo = view.findViewById(R.id.my_profile_info);
        mTxtAbout = view.findViewById(R.id.my_profile_about);
        mPictures = view.findViewById(R.id.my_profile_pictures);
        mBtnFavorite = view.findViewById(R.id.my_profile_favorite);
        boolean isMe = mUserId.equals(UserPreferences.getInstance().getUserId());
        // Shown only on another user's profile and only when showFavorite was true; opening your
        // own id hides it even with showFavorite true.
        mBtnFavorite.setVisibility(!isMe && requireArguments().getBoolean(ARG_SHOW_FAVORITE) ? View.VISIBLE : View.GONE);
        // Disabled until showInfo knows whether the user is already followed.
        mBtnFavorite.setEnabled(false);
        mBtnFavorite.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot send another request before this one
            // answers.
            mBtnFavorite.setEnabled(false);
            String token = UserPreferences.getInstance().getToken();
            if (mIsFavorite) {
                restartRequestServer(LOADER_REMOVE_FAVORITE, new RemoveFavoriteRequest(token, mUserId));
            } else {
                restartRequestServer(LOADER_ADD_FAVORITE, new AddFavoriteRequest(token, mUserId));
            }
        });
        restartRequestServer(LOADER_INFO, new GetBasicInfoRequest(UserPreferences.getInstance().getToken(), mUserId));
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        switch (loaderId) {
            case LOADER_INFO:
                return new GetBasicInfoResponse(mAppContext, data);
            case LOADER_ADD_FAVORITE:
                return new AddFavoriteResponse(data);
            default:
                // LOADER_REMOVE_FAVORITE and any other id land here.
                return new RemoveFavoriteResponse(data);
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // With no activity the fragment is detached, so there is nothing to show and no activity
        // for the alert.
        if (getActivity() == null) {
            return;
        }
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            // Re-enabled so the user can try again after a failed request.
            mBtnFavorite.setEnabled(true);
            return;
        }
        if (response instanceof GetBasicInfoResponse) {
            showInfo((GetBasicInfoResponse) response);
        } else {
            UserPreferences pref = UserPreferences.getInstance();
            // A successful answer other than the info one is a favourite change; with a stored
            // count of 4, adding saves 5 and removing saves 3.
            boolean added = response instanceof AddFavoriteResponse;
            pref.saveNumberFavorite(pref.getNumberFavorite() + (added ? 1 : -1));
            setFavorite(added);
        }
    }

    private void showInfo(GetBasicInfoResponse info) {
        String token = UserPreferences.getInstance().getToken();
        ImageUtil.loadAvatarImage(new ImageRequest(token, info.getAvatarId(), 1).toURL(), mImgAvatar);
        mTxtName.setText(info.getUserName());
        String region = RegionUtils.getInstance(mAppContext).getRegionName(info.getRegion());
        // The region code from the answer is turned into a name before it goes into the
        // age-and-region text.
        mTxtInfo.setText(getString(R.string.my_profile_info, info.getAge(), region));
        mTxtAbout.setText(info.getAbt());
        // Cleared first so a second info answer replaces the pictures instead of adding to them.
        mPictures.removeAllViews();
        // Each picture is a square of this dimension in pixels.
        int size = getResources().getDimensionPixelSize(R.dimen.my_profile_picture);
        for (String imageId : info.getPictures()) {
            ImageView picture = new ImageView(getContext());
            picture.setContentDescription(getString(R.string.my_profile_pictures));
            mPictures.addView(picture, new LinearLayout.LayoutParams(size, size));
            ImageUtil.loadAvatarImage(new ImageRequest(token, imageId, 1).toURL(), picture);
            // A tap opens the viewer with the whole list, starting at the picture tapped; imageId
            // is a fresh variable on each pass, so each listener keeps its own.
            picture.setOnClickListener(v -> startActivity(new Intent(getActivity(), DetailPictureProfileActivity.class)
                    .putExtras(ProfilePictureData.parseDataToBundle(mUserId, info.getPictures(), imageId))));
        }
        // Set last, which also enables the follow button.
        setFavorite(info.isFavorite());
    }

    private void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
        mBtnFavorite.setText(isFavorite ? R.string.my_profile_unfollow : R.string.my_profile_follow);
        // Enabling here ends the wait begun at creation or by a tap.
        mBtnFavorite.setEnabled(true);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
