/*
 * Holds the views of one grid cell and fills them from a MeetPeople. bindView stores the user,
 * then sets the avatar, status icon, region name, user name, vibration marker and review score.
 * The row click passes that stored user to the listener, so a recycled holder reports the user it
 * was last bound to. The adapter sets the listener after construction and drives animationView
 * directly, which is why that field is public.
 */
package us.dalsano.chat.ui.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.UserUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

public class SearchNameViewHolder extends RecyclerView.ViewHolder {
  private OnItemClickListener onItemClickListener;

  private ImageView imgAvatar;

  private MeetPeople user;

  private TextView txtName, txtArea, txtReview;

  private View imgStatusVibrate;

  private ImageView imgStatusVoice, imgStatusVideo, ivUserStatus;

  public LottieAnimationView animationView;

  public SearchNameViewHolder(final View view) {
    super(view);
    imgAvatar = (ImageView) view.findViewById(R.id.item_grid_meetpeople_img_avatar);
    txtName = (TextView) view.findViewById(R.id.item_grid_meetpeople_txt_name);
    imgStatusVoice = (ImageView) view.findViewById(R.id.item_grid_meetpeople_img_status_voice);
    imgStatusVideo = (ImageView) view.findViewById(R.id.item_grid_meetpeople_img_status_video);
    txtArea = (TextView) view.findViewById(R.id.item_grid_meetpeople_txt_area);
    txtReview = (TextView) view.findViewById(R.id.item_grid_meetpeople_txt_review);
    ivUserStatus = (ImageView) view.findViewById(R.id.iv_user_status);
    imgStatusVibrate = view.findViewById(R.id.img_status_vibrate);
    animationView = (LottieAnimationView) view.findViewById(R.id.animation_view);

    // The handler is attached once, not per bind; onClick reads the user field at click time, so
    // it follows whatever bindView stored last.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onItemClickListener.onClickItem(user);
      }
    });
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void bindView(MeetPeople user) {
    this.user = user;

    loadAvatarImage();
    fillDescriptionText();
    setupCallStatus();
    // The region is stored as a code and turned into a display name through RegionUtils, using the
    // item view's context.
    txtArea.setText(RegionUtils.getInstance(itemView.getContext()).getRegionName(user.getRegion()));
    txtName.setText(user.getUser_name());

    imgStatusVibrate.setVisibility(user.isVibrationActive() ? View.VISIBLE : View.GONE);

    // -1 means the user has no review score yet
    if (user.getReviewScore() != -1) {
      txtReview.setVisibility(View.VISIBLE);
      txtReview.setText(String.valueOf(user.getReviewScore()));
    } else {
      // INVISIBLE rather than GONE keeps the view's space in the layout, so neighbouring views do
      // not shift between scored and unscored users.
      txtReview.setVisibility(View.INVISIBLE);
    }
  }

  private void setupCallStatus() {
    // The online status and the voice and video waiting flags are first merged into one status,
    // which getUserStatusImageHome then maps to a drawable id; the icon is made visible for every
    // user.
    int statusImageId = UserUtils.getUserStatusImageHome(
        UserUtils.getProcessedUserStatusHome(user.getOnlineStatus(), user.isVoiceCallWaiting(),
            user.isVideoCallWaiting()));
    ivUserStatus.setImageResource(statusImageId);
    ivUserStatus.setVisibility(View.VISIBLE);
  }

  private void fillDescriptionText() {
    if (!TextUtils.isEmpty(user.getAppeal_comment())) {
      user.getAppeal_comment();
    } else if (!TextUtils.isEmpty(user.getAbout())) {
      user.getAbout();
    }
  }

  private void loadAvatarImage() {
    String token = UserPreferences.getInstance().getToken();
    // The session token and the avatar id form the image request; only its URL is passed on, and
    // ImageUtil loads it into imgAvatar.
    ImageRequest request = new ImageRequest(token, user.getAva_id(), 1);

    ImageUtil.loadAvatarImage(itemView.getContext(), request.toURL(), imgAvatar);
  }
}
