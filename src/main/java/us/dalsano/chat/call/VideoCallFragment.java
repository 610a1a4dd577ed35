/*
 * Holds parts of the video call screen: a chat list placeholder revealed on demand, a gift image
 * that plays a received gift's animation once and then hides, and a not-enough-points dialog. It
 * implements IShowDialog, so ChatManager can tell it when a message can't be paid. Each method
 * calls requireView or requireActivity, so it must run while the fragment is attached and its view
 * exists.
 */
package us.dalsano.chat.call;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.net.MalformedURLException;
import java.net.URL;

import talvorix.apng.ApngAnimator;
import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.ui.customeview.AlertDialog;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A video call screen as a fragment: the in-call chat list and editor, as its children, show the
 * chat list in it, play received gifts over it and tell it when the user is short of points.
 */
public class VideoCallFragment extends Fragment implements ChatManager.IShowDialog {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_call, container, false);
    }

    public void showChatList() {
        requireView().findViewById(R.id.placeholder_chat_list).setVisibility(View.VISIBLE);
    }

    public void showGiftAnimation(String giftId, int updatedTime) {
        if (TextUtils.isEmpty(giftId)) return;
        try {
            // Appending updateTime gives the same gift a different URL whenever its updated time
            // changes.
            ImageRequest imageRequest = new ImageRequest(UserPreferences.getInstance().getToken(), giftId, 9);
            ApngAnimator player = new ApngAnimator(requireContext(), (ImageView) requireView().findViewById(R.id.img_gift_animation));
            player.setLoop(false);
            player.setAutoPlay(false);
            // Autoplay is off, so nothing plays until loading finishes. It then plays once, since
            // loop is off, and hides.
            player.setOnLoadedListener(player::playAndHide);
            player.loadUrl(new URL(imageRequest.toURL() + "?updateTime=" + updatedTime));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNotEnoughPoint(int point) {
        AlertDialog.showAlert(requireActivity(), getString(R.string.not_enough_point_title),
                getString(R.string.dialog_not_enough_point_chat_female, Preferences.getInstance().getChatPoint(), point));
    }
}
