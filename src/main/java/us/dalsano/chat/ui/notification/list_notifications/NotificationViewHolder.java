/*
 * Shows one notification as a RecyclerView row. bindData stores the item, then fills in the
 * relative time, an icon chosen by type and a text chosen by type. The stored item is shared
 * state: the row click listener and the clickable name span both read it when tapped, so a click
 * reports whichever item was bound last, or null if none has been bound yet. Both kinds of click
 * are passed to the listener given to the constructor, which opens the item or the sender's
 * profile.
 */
package us.dalsano.chat.ui.notification.list_notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.NotificationItem;
import us.dalsano.chat.ui.notification.OnNotiItemClickListener;
import us.dalsano.chat.util.Utility;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgType;
    public TextView tvContent;
    public TextView tvTime;
    /**
     * Receives both the row click and the name-span click; set once here and reused for every item
     * this holder is rebound to.
     */
    private OnNotiItemClickListener onItemClick;
    /**
     * Replaced on every bindData call; each fill method and both click handlers read it rather
     * than taking a parameter.
     */
    private NotificationItem notificationItem;

    public NotificationViewHolder(View itemView, OnNotiItemClickListener onItemClick) {
        super(itemView);
        this.onItemClick = onItemClick;
        // The child views are looked up once per holder, so rebinding only changes their contents.
        imgType = (ImageView) itemView.findViewById(R.id.img_notification_type);
        tvContent = (TextView) itemView.findViewById(R.id.tv_notification_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_notification_time);
        // Created once, but it reads the field when tapped rather than capturing an item, so a
        // recycled row reports its current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationViewHolder.this.onItemClick.onClickItem(notificationItem);
            }
        });
    }

    public void bindData(NotificationItem notificationItem) {
        // This must be assigned before the fill calls below, because each of them reads the field.
        this.notificationItem = notificationItem;
        fillTime();
        fillNotificationIcon();
        fillNotificationText();
    }

    private void fillTime() {
        // The item's time goes through Utility, which yields a Date; that Date is placed in a
        // Calendar in the device's default time zone.
        Date notificationDate = Utility.convertLocaleToGMTNotMiliseconds(notificationItem.getTime());
        Calendar notiTime = Calendar.getInstance(TimeZone.getDefault());
        notiTime.setTime(notificationDate);

        // Calendar.getInstance() also uses the default zone, so both Calendars handed to
        // getDifference share one zone and the label is built from their difference.
        Calendar currentTime = Calendar.getInstance();
        String displayTime = Utility.getDifference(itemView.getContext(), notiTime, currentTime);
        tvTime.setText(displayTime);
    }

    private void fillNotificationIcon() {
        // Types that no case lists keep this notice icon, for example 12 (came online) and 23
        // (call request).
        int imgResourceId = R.drawable.ico_notification_notice;
        // These groups match the text cases below: a type listed here, such as 5, gets its own
        // icon and also has its own text case.
        switch (notificationItem.getType()) {
            case 7:
            case 19:
            case 20:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                imgResourceId = R.drawable.ico_notification_comment;
                break;
            case 5:
                imgResourceId = R.drawable.ico_notification_like;
                break;
            case 13:
            case 67:
                imgResourceId = R.drawable.ico_notification_point;
                break;
            case 36:
            case 57:
            case 58:
                imgResourceId = R.drawable.ico_notification_missions;
                break;
        }
        imgType.setImageResource(imgResourceId);
    }

    /**
     * Each case sets its own text. A type with no case clears the text of this TextView.
     */
    public void fillNotificationText() {
        Context context = itemView.getContext();
        // A null name becomes empty, so the format calls never receive null, and type 5 falls back
        // to plain text with no span.
        String userName = "";
        if (notificationItem.getUserName() != null) {
            userName = notificationItem.getUserName();
        }
        switch (notificationItem.getType()) {
            case 20:
                //Your comment has been responded to.
                tvContent.setText(R.string.reply_comment_responded_to_notification);
                break;
            case 7:
                //Your Buzz has been responded to.
                tvContent.setText(R.string.buzz_responded_to_notification);
                break;
            case 19:
                //XXX has created a new Buzz.
                tvContent.setText(context.getString(R.string.buzz_created_notification,userName));
                break;
            case 23:
                //You have received a request call from XXX
                tvContent.setText(context.getString(R.string.request_call,userName));
                break;
            case 12:
                //XXX has come online.
                tvContent.setText(context.getString(R.string.notification_came_online,userName));
                break;
            case 25:
                //Your text Buzz was denied.
                tvContent.setText(R.string.notification_denied_text_buzz);
                break;
            case 24:
                //Your text Buzz was approved.
                tvContent.setText(R.string.notification_approve_text_buzz);
                break;
            case 26:
                //Your comment was approved.
                tvContent.setText(R.string.notification_approve_comment);
                break;
            case 27:
                //Your comment was denied.
                tvContent.setText(R.string.notification_denied_comment);
                break;
            case 28:
                //Your comment reply was approved.
                tvContent.setText(R.string.notification_approve_sub_comment);
                break;
            case 29:
                //Your comment reply was denied.
                tvContent.setText(R.string.notification_denied_sub_comment);
                break;
            case 30:
                //Your user information text was approved.
                tvContent.setText(R.string.notification_approve_user_info);
                break;
            case 31:
                //Part of your account has been approved.
                tvContent.setText(R.string.part_of_user_info);
                break;
            case 32:
                //Your user information text was denied.
                tvContent.setText(R.string.notification_denied_user_info);
                break;
            case 5:
                // Only the like notification gets a tappable name; the other name-based types (19,
                // 23, 12) show plain formatted text.
                setClickableText(userName, context);
                break;
            case 13:
                //You have earned XX points.
                tvContent.setText(context.getString(R.string.earned_point_notification, String.valueOf(notificationItem.getPoint())));
                break;
            case 36:
                //New missions are available
                tvContent.setText(R.string.mission_title_notification);
                break;
            case 33:
                //Your appeal comment was denied.
                tvContent.setText(R.string.notification_denied_appeal_comment);
                break;
            case 34:
                //Your appeal comment was approved.
                tvContent.setText(R.string.notification_approve_appeal_comment);
                break;
            case 15:
                //Your image was approved
                tvContent.setText(R.string.image_approved);
                break;
            case 21:
                //Your image was denied by moderators
                tvContent.setText(R.string.denied_image_buzz);
                break;
            case 22:
                //Your Backstage application was denied
                tvContent.setText(R.string.denied_backstage);
                break;
            case 16:
                //Your image was approved
                tvContent.setText(R.string.image_approved);
                break;
            case 18:
                //Shows the notification's own content
                tvContent.setText(notificationItem.getContent());
                break;
            case 57:
                //An expert mission has been completed
                tvContent.setText(R.string.message_mission_expert_completed);
                break;
            case 58:
                //A special mission has been completed
                tvContent.setText(R.string.message_mission_special_completed);
                break;
            case 67:
                // Here the point goes through MessageFormat instead, and the result is inserted
                // into the rank string; if the suffix pattern uses a plain {0}, 1500 would come
                // out as "1,500" under an English locale.
                tvContent.setText(context.getString(R.string.notification_viewer_up_rank,MessageFormat.format(context.getString(R.string.point_suffix_not_pts),notificationItem.getPoint())));
                break;
            case 37:
                tvContent.setText(R.string.notification_sensitive_video_content);
                break;
            default:
                // Clearing is needed because rows are recycled; without it, a row with an unknown
                // type would keep the previous item's text.
                tvContent.setText("");
                break;
        }
    }

    private void setClickableText(String userName, final Context context) {
        String sentencesLike = context.getString(R.string.notification_like_buzz, userName);
        // The span covers the first place the name appears in the formatted sentence; for the name
        // "Ann" at index 0, the span is 0 to 3.
        int start = sentencesLike.indexOf(userName);
        int endSpot = start + userName.length();
        // Highlighting is skipped for an empty name, since indexOf("") is 0 and the span would
        // cover nothing.
        if (!TextUtils.isEmpty(userName)) {
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(sentencesLike);
            // A tap on the name goes to onShowProfile with the sender's user id, unlike a tap
            // elsewhere on the row, which goes to onClickItem.
            spanText.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        onItemClick.onShowProfile(notificationItem.getUserId());
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // The span keeps the default link styling first, then
                                        // replaces the underline and link colour with bold black
                                        // text, so the name reads as emphasised text rather than a
                                        // link.
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                        ds.setColor(ContextCompat.getColor(context,R.color.base_text_color_black));
                                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                                    }
                                }, start, endSpot
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(spanText);
            // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, and
            // the name would not respond to taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // With an empty name, the formatted sentence is shown with no clickable part.
            tvContent.setText(sentencesLike);
        }
    }
}
