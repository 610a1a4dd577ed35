/*
 * Handles results that come back to the buzz list screen. getBuzzImage passes one image path per
 * picked media item to the post view. replaceNewFragment reads a target tag and id from the result
 * intent and swaps in the matching detail or profile fragment. Both are static helpers that keep
 * no state.
 */
package us.dalsano.chat.ui.buzz.list;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ntq.lbs.mediapicker.MediaItem;
import ntq.lbs.mediapicker.activities.MediaPickerActivity;

import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.list.gui.post.BuzzListPost;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.LogUtils;

final class BuzzListOnActivityResult {


    static void getBuzzImage(final Intent data, final BuzzListPost buzzListPost, final Context context){
        ArrayList<MediaItem> selectedMedia = MediaPickerActivity.getMediaItemSelected(data);
        if (selectedMedia != null) {
            LogUtils.d("Buzz", "mMediaSelectedList " + selectedMedia.get(0));
            for (MediaItem mediaItemSelected : selectedMedia) {
                mediaItemSelected.getPathCropped(context);
                String orgPath = mediaItemSelected.getPathOrigin(context);
                String downsizePath = mediaItemSelected.getPathDownSize(context);
                // The original path is preferred, and the downsized path is used only when it is
                // null, so doGetImage runs once for each selected item; a null selection list does
                // nothing.
                if (orgPath == null) {
                    orgPath = downsizePath;
                }
                buzzListPost.doGetImage(orgPath);
            }
        }
    }


    static void replaceNewFragment(final Intent data, final BaseBuzzListFragment baseFrg){
        String fragTag = data.getStringExtra("fragment_tag");

        // Only the two tags checked here do anything; any other tag, or a null or empty id, leaves
        // the current fragment in place.
        if("buzz_detail".equals(fragTag)){
            String buzzId = data.getStringExtra("buzz_id");
            if (buzzId != null && !buzzId.equals("")) {
                baseFrg.replaceFragment(BuzzDetail.newInstance(buzzId), "buzz_detail");
            }

        }else if("user_profile".equals(fragTag)){
            String userID = data.getStringExtra("user_id");
            if(userID!=null && !userID.equals("")){
                baseFrg.replaceFragment(MyProfileFragment.newInstance(userID), "user_profile");
            }
        }
    }
}
