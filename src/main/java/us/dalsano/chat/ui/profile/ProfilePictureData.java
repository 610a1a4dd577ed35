package us.dalsano.chat.ui.profile;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Which pictures a picture viewer shows: their owner, their ids and the one opened first. */
public class ProfilePictureData implements Serializable {
    private static final String KEY_USER_ID = "profile_picture_user_id";
    private static final String KEY_IMAGE_ID = "profile_picture_image_id";
    private static final String KEY_LIST_IMG = "profile_picture_list_img";

    private String mUserId;
    private String mImageId;
    private ArrayList<String> mListImg;

    /**
     * Your own single picture: the signed-in user becomes the owner, so isOwn is true.
     */
    public static Bundle parseDataToBundle(String imageId) {
        return parseDataToBundle(UserPreferences.getInstance().getUserId(), null, imageId);
    }

    public static Bundle parseDataToBundle(BuzzListItem buzz) {
        // Only the buzz's own value is shown, as the single picture.
        return parseDataToBundle(buzz.getUserId(), null, buzz.getBuzzValue());
    }

    /** A user's pictures, opened at imageId; a null list holds imageId alone. */
    public static Bundle parseDataToBundle(String userId, ArrayList<String> listImg, String imageId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        bundle.putString(KEY_IMAGE_ID, imageId);
        // A null list is allowed here; fromBundle turns it into a list holding imageId alone.
        bundle.putStringArrayList(KEY_LIST_IMG, listImg);
        return bundle;
    }

    public static ProfilePictureData fromBundle(Bundle bundle) {
        ProfilePictureData data = new ProfilePictureData();
        data.mUserId = bundle.getString(KEY_USER_ID);
        data.mImageId = bundle.getString(KEY_IMAGE_ID);
        ArrayList<String> listImg = bundle.getStringArrayList(KEY_LIST_IMG);
        // So the viewer always has at least the opened picture, even when no list was given.
        if (listImg == null) {
            listImg = new ArrayList<>();
            listImg.add(data.mImageId);
        }
        data.mListImg = listImg;
        return data;
    }

    public ArrayList<String> getListImg() {
        return mListImg;
    }

    /** The pictures shown all belong to one user, so each is own when that user is the one signed in. */
    public boolean isOwn(int position) {
        // position is not read: one owner for all the pictures means one answer for every index.
        return mUserId != null && mUserId.equals(UserPreferences.getInstance().getUserId());
    }

    public String getImageId() {
        return mImageId;
    }

    public String getUserId() {
        return mUserId;
    }
}
