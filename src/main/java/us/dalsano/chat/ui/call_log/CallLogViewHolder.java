/*
 * Binds one call-log record to a list row, showing avatar, name, start time, call type, missed
 * status, duration and per-row call buttons. The constructor wires click handlers once, and each
 * handler reads whichever record the latest bindView stored, so a recycled holder acts on its
 * current row. The video and voice buttons pass the row's user to the listener, then ask it to
 * check a call. A tap on the row opens that user's profile.
 */
package us.dalsano.chat.ui.call_log;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class CallLogViewHolder extends RecyclerView.ViewHolder {
    private ImageView imgAvatar;
    private TextView txtName;
    private TextView txtDuration;
    private TextView txtTime;
    private ImageView imgVoice;
    private ImageView imgVideo;
    private ICheckCall checkCallListener;
    /**
     * Replaced on every bindView, and read by all three click handlers.
     */
    private CallLog mCallLog;

    public CallLogViewHolder(final View itemView, ICheckCall listener) {
        super(itemView);
        imgAvatar = (ImageView) itemView.findViewById(R.id.avatar);
        txtName = (TextView) itemView.findViewById(R.id.user_name);
        txtDuration = (TextView) itemView.findViewById(R.id.duration);
        txtTime = (TextView) itemView.findViewById(R.id.time);
        imgVoice = (ImageView) itemView.findViewById(R.id.voice_call);
        imgVideo = (ImageView) itemView.findViewById(R.id.video_call);
        checkCallListener = listener;
        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setUserInfo runs before checkCall so the listener already holds this row's user
                // when it handles the request. Each call is guarded because the listener may be
                // null.
                CallUserInfo info = new CallUserInfo(mCallLog.getUserName(), mCallLog.getUserId(), mCallLog.getAvatarId(), mCallLog.getGender());
                if(checkCallListener != null){
                    checkCallListener.setUserInfo(info);
                }
                if(checkCallListener != null){
                    checkCallListener.checkCall(true);
                }

            }
        });
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUserInfo info = new CallUserInfo(mCallLog.getUserName(), mCallLog.getUserId(), mCallLog.getAvatarId(), mCallLog.getGender());
                if(checkCallListener != null){
                    checkCallListener.setUserInfo(info);
                }
                if(checkCallListener != null){
                    // false marks a voice call, while the video handler passes true.
                    checkCallListener.checkCall(false);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when the row's context is MainActivity. Any other host
                // makes the tap do nothing.
                if(itemView.getContext() instanceof MainActivity){
                    ((MainActivity)itemView.getContext()).replaceFragment(MyProfileFragment.newInstance(mCallLog.getUserId()),"");
                }


            }
        });
    }

    public void bindView(CallLog callLog) {
        // Stored first because every fill method reads mCallLog.
        mCallLog = callLog;
        fillAvatar();
        fillName();
        fillDurationText();
        fillTime();
        fillVoiceStatus();
        fillVideoStatus();
    }


    private void fillVideoStatus() {
        // Shows the active icon only when video is waiting and no call is in progress. Either
        // condition failing shows the off icon.
        if (mCallLog.isVideoWaiting() && !mCallLog.isCalling()) {
            imgVideo.setImageResource(R.drawable.ic_btn_video_call_list_user);
        } else {
            imgVideo.setImageResource(R.drawable.ic_btn_video_call_off_list_user);
        }
    }

    private void fillVoiceStatus() {
        if (mCallLog.isVoiceWaiting() && !mCallLog.isCalling()) {
            imgVoice.setImageResource(R.drawable.ic_btn_voice_call_list_user);
        } else {
            imgVoice.setImageResource(R.drawable.ic_btn_voice_call_off_list_user);
        }
    }

    private void fillTime() {
        // Parses the stored GMT stamp in yyyyMMddHHmmss form and renders it in local time as dd/MM
        // HH:mm.
        String time = Utility.convertGMTtoLocale(mCallLog.getStartTime(), "yyyyMMddHHmmss", "dd/MM HH:mm");
        txtTime.setText(time);
    }


    private void fillDurationText() {
        int type = mCallLog.getCallType();
        // 2 = voice call, 1 = video call
        if (type == 2) {
            txtDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_type_voice, 0, 0, 0);
        } else if (type == 1) {
            txtDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_type_video, 0, 0, 0);
        }
        int res = mCallLog.getResponse();
        // responses 1 and 2 are shown as missed calls
        if (res == 1 || res == 2) {
            txtDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_type_miss, 0, 0, 0);
            txtDuration.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.history_miss));
        } else {
            txtDuration.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.timeline_time));
        }
        int duration = mCallLog.getDuration();
        // A positive duration is formatted. Zero or a negative value shows the fixed
        // conversation-ended string.
        if (duration > 0) {
            txtDuration.setText(Utility.formatCallLogDuration(duration));
        } else {
            txtDuration.setText(R.string.call_log_conversation_end);
        }
    }


    private void fillName() {
        txtName.setText(mCallLog.getUserName());
    }

    private void fillAvatar() {
        String id = mCallLog.getAvatarId();
        String token = UserPreferences.getInstance().getToken();
        // The avatar id, session token and S3 URL go into an ImageRequest, and the URL it builds
        // is loaded into the avatar view.
        ImageUtil.loadAvatarImage(new ImageRequest(token, id, 1,mCallLog.getAvatar_s3_url()).toURL(), imgAvatar);
    }


}
