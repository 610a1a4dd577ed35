/*
 * Shows an in-dialog notification banner for a base dialog fragment whose subclasses supply the
 * layout, view setup and data loading. After the views are built, onActivityCreated loads data and
 * registers a local broadcast receiver. Each received message goes through handleNotification to
 * showNotificationView, which fills the banner according to the message type and schedules it to
 * hide after five seconds. The banner follows horizontal drags through onTouch: a release without
 * a drag opens the matching screen through performClickNotificationView, and a release past the
 * swipe limit hides it. The last received message is kept in a shared field that the tap handler
 * reads, and the receiver is removed in onDestroy.
 */
package us.dalsano.chat.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.constant.NotificationSetting;
import us.dalsano.chat.entity.NotificationMessage;
import us.dalsano.chat.service.NotificationAppManager;
import us.dalsano.chat.ui.backstage.DetailPictureBackstageApproveActivity;
import us.dalsano.chat.ui.customeview.EmojiTextView;
import us.dalsano.chat.ui.message_list.MessageListFragment;
import us.dalsano.chat.ui.mission.newbie_mission.NewbieMissionsFragment;
import us.dalsano.chat.ui.mission.timeless_mission.TimelessMissionsFragment;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.EmojiUtils;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.NotificationUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Subclasses implement getLayoutRes, initView and initData, and their layout must contain the
 * views with ids rl_notification, tv_notification_title, tv_notification_content and
 * img_notification_image, because the banner code looks them up, casts them and uses them.
 */
public abstract class BaseNotiDialogFragment extends DialogFragment implements View.OnTouchListener {
  private BroadcastReceiver mBroadcastReceiver;
  private LocalBroadcastManager mLocalBroadcastManager;
  /**
   * Rest x position of the banner, read once when the banner views are looked up; every hide,
   * snap-back and release returns the banner to this x.
   */
  public float originalNotificationBadgeX;
  private RelativeLayout mRlNotification;
  private TextView tvNotificationTitle;
  private EmojiTextView tvNotificationContent;
  private ImageView imgNotificationIcon;
  /**
   * Horizontal drag distance past which a release hides the banner; a value set before
   * onViewCreated is kept, otherwise half the shorter display side is used.
   */
  float maxSwipeDistance;
  /**
   * Raw screen x of the last applied touch step, used to compute each move delta.
   */
  private float preEventX;
  private boolean mIsShowNotificationView = true;
  private boolean isShowNotificationMessage = true;
  private boolean isShowNotificationSound = true;
  private boolean isShowNotificationVibrate = true;
  /**
   * Set on every ACTION_DOWN and cleared once the banner has been dragged more than 20 px, so only
   * an undragged release is treated as a tap.
   */
  private boolean isClick = true;
  /**
   * Most recent broadcast message, read by the tap handler when the banner is released; it is
   * cleared in onDestroy.
   */
  protected NotificationMessage mNotificationMessage;
  /**
   * Hides the banner and restores its rest x; it is posted on the banner view with a five-second
   * delay and removed before each new banner is shown.
   */
  private final Runnable mHideNotificationRunnable = new Runnable() {
    @Override
    public void run() {
      mRlNotification.setVisibility(View.GONE);
      mRlNotification.setX(originalNotificationBadgeX);
    }
  };

  public abstract int getLayoutRes();

  public abstract void initView(View view);

  public abstract void initData();

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The window feature has to be requested before the dialog content is set, which is why it is
    // done here on the freshly created dialog.
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();

    // Use no title for the Dialog
    window.requestFeature(Window.FEATURE_NO_TITLE);

    // Transparent background
    window.setBackgroundDrawableResource(android.R.color.transparent);

    // With cancelable false, the back key does not dismiss the dialog.
    dialog.setCancelable(false);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the returned view itself.
    return inflater.inflate(getLayoutRes(), container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The manager must exist before onActivityCreated, which registers the receiver with it; it is
    // built from the application context.
    this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

    initView(view);
    initialNotificationVew(view);

    // Example: a 1080 x 1920 display gives 1080 < 1920, so maxSwipeDistance = 1080 / 2 = 540 px.
    if (maxSwipeDistance == 0) {
      float width = Resources.getSystem().getDisplayMetrics().widthPixels;
      float height = Resources.getSystem().getDisplayMetrics().heightPixels;
      maxSwipeDistance = width < height ? width / 2 : height / 2;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initData runs before the receiver is registered, so broadcasts sent before this point do not
    // reach the banner.
    initData();
    registerBroadcastFCM();
  }

  protected void initialNotificationVew(View view) {
    this.tvNotificationTitle = (TextView) view.findViewById(R.id.tv_notification_title);
    this.tvNotificationContent = (EmojiTextView) view.findViewById(R.id.tv_notification_content);
    this.imgNotificationIcon = (ImageView) view.findViewById(R.id.img_notification_image);
    mRlNotification = (RelativeLayout) view.findViewById(R.id.rl_notification);
    // The banner position is read right after inflation and never re-read, so later moves of the
    // layout do not change the rest x.
    originalNotificationBadgeX = mRlNotification != null ? mRlNotification.getX() : 0;
    mRlNotification.setOnTouchListener(this);
  }

  private void registerBroadcastFCM() {
    this.mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Only the chat notification action is handled; the message is a Serializable extra under
        // a fixed key.
        if (intent.getAction().equals("us.dalsano.chat.fcm.receive")) {
          NotificationMessage notiMsg =
            (NotificationMessage) intent.getSerializableExtra("com_application_fcm_message");
          handleNotification(notiMsg);
          // The field is stored after the banner has been shown, so a later tap acts on this
          // newest message.
          mNotificationMessage = notiMsg;
        }
      }
    };

    IntentFilter intentFilter = new IntentFilter("us.dalsano.chat.fcm.receive");
    mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
  }

  private void unregisterBroadcastFCM() {
    // The null check covers a fragment destroyed before onViewCreated created the manager.
    if (this.mLocalBroadcastManager != null) {
      this.mLocalBroadcastManager.unregisterReceiver(this.mBroadcastReceiver);
    }
  }

  private void handleNotification(final NotificationMessage notiMsg) {
    // A null message or type 11 shows no banner; type 12 also lowers the stored point balance by
    // the online alert cost, for example 100 points with a cost of 20 leaves 80.
    if (mIsShowNotificationView) {
      UserPreferences userPreferences = UserPreferences.getInstance();

      if (notiMsg != null && notiMsg.getNotiType() != 11) {
        showNotificationView(notiMsg);

        if (notiMsg.getNotiType() == 12) {
          int point = Preferences.getInstance().getOnlineAlertPoints();
          userPreferences.saveNumberPoint(userPreferences.getNumberPoint() - point);
        }
      }
    }
  }

  protected void showNotificationView(NotificationMessage notificationMessage) {
    LogUtils.i("NotiDebug", "Notification from free page --- showNotificationView   " + isShowNotificationMessage);
    // When chat notifications are set to none, no sound, vibration or banner is produced.
    if (UserPreferences.getInstance().getChatNotificationType() ==  NotificationSetting.NOTIFY_CHAT_NONE) {
      return;
    }

    if (isShowNotificationSound) {
      NotificationUtils.playNotificationSound(getActivity().getApplicationContext());
    }

    if (isShowNotificationVibrate) {
      NotificationUtils.vibarateNotification(getActivity().getApplicationContext());
    }

    // A banner still visible but dragged away from its rest x is snapped back and hidden before
    // the new message is shown.
    if (mRlNotification.getVisibility() == View.VISIBLE && mRlNotification.getX() != originalNotificationBadgeX) {
      mRlNotification.setX(originalNotificationBadgeX);
      mRlNotification.setVisibility(View.GONE);
    }

    if (this.isShowNotificationMessage) {
      // The earlier hide timer is removed so it cannot hide the new banner.
      mRlNotification.removeCallbacks(mHideNotificationRunnable);
      // Hiding, re-enabling and showing the banner again makes a new message replace any banner
      // still on screen.
      if (mRlNotification.getVisibility() == View.VISIBLE) {
        mRlNotification.setVisibility(View.GONE);
      }

      mRlNotification.setEnabled(true);
      mRlNotification.setVisibility(View.VISIBLE);

      // The generic text and icon are computed for every type but used only by the branches that
      // need them.
      String content = NotificationAppManager.getMessageNotification(getActivity().getApplicationContext(), notificationMessage);
      int resId = NotificationAppManager.getIconNotification(notificationMessage.getNotiType());

      // Types 11, 38 and 39 show the sender name over the chat text and leave the icon as it was;
      // 36, 57 and 58 show fixed mission strings; 67 shows a rank-up text; every other type shows
      // the generic text as a single title line in base_color and hides the content line.
      switch (notificationMessage.getNotiType()) {
        case 11:
        case 38:
        case 39:
          tvNotificationContent.setVisibility(View.VISIBLE);
          String message = NotificationAppManager.getChatNotificationContent(getActivity(),
            notificationMessage, false);
          tvNotificationContent.setEmojiText(EmojiUtils.convertTag(message));
          tvNotificationTitle.setText(notificationMessage.getSenderName());
          tvNotificationTitle.setTextColor(getResources().getColor(R.color.base_text_color_black));
          break;

        case 36:
          tvNotificationContent.setVisibility(View.VISIBLE);
          tvNotificationContent.setText(R.string.bottom_notification_mission);
          tvNotificationTitle.setText(R.string.message_mission_completed);
          tvNotificationTitle.setTextColor(getResources().getColor(R.color.base_text_color_black));
          imgNotificationIcon.setImageResource(resId);
          break;

        case 58:
          tvNotificationContent.setVisibility(View.VISIBLE);
          tvNotificationContent.setText(R.string.message_mission_special_completed);
          tvNotificationTitle.setText(R.string.message_mission_completed);
          tvNotificationTitle.setTextColor(getResources().getColor(R.color.base_text_color_black));
          imgNotificationIcon.setImageResource(resId);
          break;

          case 57:
            tvNotificationContent.setVisibility(View.VISIBLE);
            tvNotificationContent.setText(R.string.message_mission_expert_completed);
            tvNotificationTitle.setText(R.string.message_mission_completed);
            tvNotificationTitle.setTextColor(getResources().getColor(R.color.base_text_color_black));
            imgNotificationIcon.setImageResource(resId);
            break;

          case 67:
            // The first log argument carries the point value; without any arguments the branch
            // only breaks out.
            if (notificationMessage.getLogArgs() == null || notificationMessage.getLogArgs().length == 0)
              break;

            String pointStr = notificationMessage.getLogArgs()[0];
            // Strip quotes around the point value
            if (pointStr != null)
              pointStr = pointStr.replace("\"", "").replace("'", "");

            int point;
            try {
              // An unparsable value hides the banner and returns before the hide timer is posted.
              point = Integer.parseInt(pointStr);
            } catch (NumberFormatException e) {
              mRlNotification.setVisibility(View.GONE);
              return;
            }
            // The point is formatted into the point_suffix_not_pts pattern by MessageFormat, and
            // the result is inserted into the rank-up string.
            String strContent = getString(R.string.notification_viewer_up_rank, MessageFormat.format(getResources().getString(R.string.point_suffix_not_pts), point));

            tvNotificationContent.setVisibility(View.VISIBLE);
            tvNotificationContent.setText(strContent);
            tvNotificationTitle.setText("Rank Up");
            tvNotificationTitle.setTextColor(getResources().getColor(R.color.base_text_color_black));
            imgNotificationIcon.setImageResource(resId);
            break;

        default:
          imgNotificationIcon.setImageResource(resId);
          tvNotificationTitle.setText(content);
          tvNotificationTitle.setTextColor(getResources().getColor(R.color.base_color));
          tvNotificationContent.setVisibility(View.GONE);
          break;
      }

      // The banner hides itself five seconds after it is shown unless a newer message removes this
      // callback first.
      mRlNotification.postDelayed(mHideNotificationRunnable, 5000L);
    } else {
      mRlNotification.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onTouch(final View v, MotionEvent event) {
    // Touches are handled only on the banner, and only while it is visible.
    if (v.getId() != R.id.rl_notification)
      return false;

    if (v.getVisibility() != View.VISIBLE)
      return false;

    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN: {
        preEventX = event.getRawX();
        isClick = true;
        return true;
      }

      case MotionEvent.ACTION_UP:
        // A release counts as a tap unless a move pushed the banner more than 20 px in either
        // direction.
        if (isClick) {
          // The tap handler hides the banner itself after it navigates, but it returns earlier
          // outside MainActivity or during recording.
          performClickNotificationView(v, mNotificationMessage);
        }

        // Example with a limit of 540 px: a release at 600 px from the rest x hides the banner,
        // while 300 px snaps it back. Both paths return false, so the view's own touch handling
        // also sees the release.
        if (Math.abs(v.getX() - originalNotificationBadgeX) > maxSwipeDistance) {
          v.setX(originalNotificationBadgeX);
          v.setVisibility(View.GONE);
        } else {
          v.setX(originalNotificationBadgeX);
          isClick = true;
        }
        return false;

      case MotionEvent.ACTION_MOVE: {
        // Because preEventX changes only when a step is applied, moves of 1 px or less add up
        // until the total exceeds 1 px, for example raw x 100 to 100.6 (ignored) to 101.3 (a step
        // of 1.3 is applied).
        float delX = event.getRawX() - preEventX;

        // The check uses the displacement before this move is applied, so the drag that first
        // crosses 20 px still counts as a tap until the next move.
        if (Math.abs(v.getX() - originalNotificationBadgeX) > 20) {
          isClick = false;
        }

        // Follow the finger horizontally while swiping
        if (Math.abs(delX) > 1) {
          v.setX(v.getX() + delX);
          preEventX = event.getRawX();
        }
        break;
      }
      default:
        return true;
    }
    return true;
  }

  public void performClickNotificationView(View v, NotificationMessage notificationMessage) {
    // Navigation needs MainActivity, and nothing happens while a recording is in progress, so in
    // those cases the banner stays visible.
    if (!(getActivity() instanceof MainActivity))
      return;
    UserPreferences userPreferences = UserPreferences.getInstance();

    if (userPreferences.getInRecordingProcess())
      return;

    Utility.hideSoftKeyboard(getActivity());

    MainActivity activity = (MainActivity) getActivity();
    int notiType = notificationMessage.getNotiType();

    // Decrease notification number except for types 11 and 23.
    if (notiType != 11 && notiType != 23) {
      userPreferences.decreaseNumberNotification();
    }

    switch (notiType) {
      case 2:
        activity.showProfile(notificationMessage);
        break;
      case 4:
      case 9:
      case 10:
      case 12:
        activity.showProfile(notificationMessage);
        break;
      case 11:
      case 38:
      case 39:
        Fragment firstFragment = activity.getNavigationManager().getActivePage();

        // A chat message with this lockey opens the register banner page instead of the chat,
        // unless that page is already active.
        if (notificationMessage.getLockey().equals("register_banner_message")) {
          if (!(firstFragment instanceof ChatBannerRegisterFragment)) {
            ChatBannerRegisterFragment fragment = ChatBannerRegisterFragment
              .newInstance(notificationMessage.getSenderName(),
                notificationMessage.getUserid());
            activity.addFragment(fragment, null);
          }
          break;
        }

        // Clear unread messages in the list when opening the chat
        if (firstFragment instanceof MainFragment) {
          Fragment activeTab = ((MainFragment) firstFragment).getActiveTab();
          if (activeTab != null && activeTab instanceof MessageListFragment) {
            ((MessageListFragment) activeTab).clearUnreadMessage(notificationMessage.getUserid());
          }
        }

        // A new chat page, tagged "chat", is added only when a chat page is not already the active
        // page.
        if (!(firstFragment instanceof ChatFragment)) {
          ChatFragment chatFragment = ChatFragment.newInstance(notificationMessage.getUserid());
          activity.addFragment(chatFragment, "chat");
        }
        break;
      case 20:
      case 26:
      case 27:
      case 28:
      case 29:
        activity.showBuzzDetail(notificationMessage, false);
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 15:
      case 19:
      case 24:
        activity.showBuzzDetail(notificationMessage, true);
        break;
      case 30:
      case 31:
      case 32:
        // These types open the profile of the owner id instead of passing the whole message.
        activity.showProfile(notificationMessage.getOwnerId());
        break;
      case 33:
      case 34:
      case 67:
        activity.showMyPage();
        break;
      case 23:
        activity.showProfile(notificationMessage);
        break;
      case 21:
      case 25:
        activity.showMyPost(notificationMessage);
        break;
      case 22:
        activity.showListBackstage(notificationMessage.getOwnerId());
        break;
      case 16:
        // Opens the backstage picture approval screen, with extras built from the message's image
        // id.
        Intent intent = new Intent(getActivity(), DetailPictureBackstageApproveActivity.class);
        intent.putExtras(ProfilePictureData.parseDataToBundle(notificationMessage.getImageId()));
        startActivity(intent);
        break;

        case 36:
          if (!(activity.getNavigationManager().getActivePage() instanceof NewbieMissionsFragment)) {
            activity.showNewbieMissionsPage();
          }
          break;

          // Types 57 and 58 open the timeless missions page with argument 1 or 2, or refresh the
          // list when that page is already active.
          case 57:
            if (!(activity.getNavigationManager().getActivePage() instanceof TimelessMissionsFragment)) {
              activity.showTimelessMissionsPage(1);
            } else {
              ((TimelessMissionsFragment)activity.getNavigationManager().getActivePage()).refreshList();
            }
            break;
          case 58:
            if (!(activity.getNavigationManager().getActivePage() instanceof TimelessMissionsFragment)) {
              activity.showTimelessMissionsPage(2);
            } else {
              ((TimelessMissionsFragment)activity.getNavigationManager().getActivePage()).refreshList();
            }
            break;

          case 13:
            // A user type of 0 opens the point purchase web page inside the activity; any other
            // type starts BuyPointActivity.
            if (UserPreferences.getInstance().getUserType() == 0) {
              activity.replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT), null);
            } else {
              startActivity(new Intent(getActivity(), BuyPointActivity.class));
            }
            break;
    }

    // Reached for every type, including those with no case, once the early checks pass.
    v.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering here pairs with the registration in onActivityCreated; clearing the message
    // keeps a later tap from acting on it.
    unregisterBroadcastFCM();
    mNotificationMessage = null;
  }
}
