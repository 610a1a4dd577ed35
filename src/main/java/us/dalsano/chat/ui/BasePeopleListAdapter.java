/*
 * Adapter for a RecyclerView of people, each row showing a person's avatar, name with age, region
 * and call buttons. The owning fragment fills the shared list through appendList, clearAllData or
 * getListPeople, and updateStatusCall refreshes the rows of one user. Row clicks send their work
 * back to the fragment: a tap passes the user id to the fragment's user-click listener. The call
 * buttons first set the fragment's call fields and then restart its basic-info request.
 */
package us.dalsano.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.entity.PeopleConnection;
import us.dalsano.chat.ui.connection.BasePeopleListFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Rows of a people list: a tap opens the user (the fragment's OnUserClickListener), the video and
 * voice buttons start the fragment's call check for the user.
 */
public class BasePeopleListAdapter extends RecyclerView.Adapter<BasePeopleListAdapter.ViewHolder> {

    private final FragmentActivity mActivity;
    private final BasePeopleListFragment mFragment;
    /**
     * Rows are bound from this list by position, so its order is the on-screen order.
     */
    private final List<PeopleConnection> mListPeople = new ArrayList<>();

    public BasePeopleListAdapter(FragmentActivity activity, BasePeopleListFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        return mListPeople.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_people_connection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(mListPeople.get(position));
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach the adapter without any
     * notify call.
     */
    public List<PeopleConnection> getListPeople() {
        return mListPeople;
    }

    public void clearAllData() {
        mListPeople.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds no notification of its own, so the caller must notify the RecyclerView after appending
     * before the new rows show.
     */
    public void appendList(List<PeopleConnection> list) {
        mListPeople.addAll(list);
    }

    /**
     * Every matching row is updated and redrawn, because the loop does not stop at the first
     * match; a user listed twice gets both rows refreshed.
     */
    public void updateStatusCall(String userId, boolean isCalling, boolean isVoiceWaiting, boolean isVideoWaiting) {
        for (int i = 0; i < mListPeople.size(); i++) {
            if (mListPeople.get(i).getUserId().equals(userId)) {
                mListPeople.get(i).setStatusCall(isCalling, isVoiceWaiting, isVideoWaiting);
                notifyItemChanged(i);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgAvatar;
        private final TextView txtName;
        private final TextView txtLocation;
        private final ImageView imgVideo;
        private final ImageView imgVoice;
        private PeopleConnection mPeople;

        ViewHolder(View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.item_people_connection_avatar);
            txtName = itemView.findViewById(R.id.item_people_connection_name);
            txtLocation = itemView.findViewById(R.id.item_people_connection_location);
            imgVideo = itemView.findViewById(R.id.item_people_connection_video_call);
            imgVoice = itemView.findViewById(R.id.item_people_connection_voice_call);
            // mPeople is set by bindData, and a row can only be tapped after it has been bound, so
            // the tap reports the user currently shown.
            itemView.setOnClickListener(v -> mFragment.mOnUserClickListener.onUserClick(mPeople.getUserId()));
            imgVideo.setOnClickListener(v -> call(true));
            imgVoice.setOnClickListener(v -> call(false));
        }

        /** Type 1 is a video call, 2 a voice call; the check starts with the user's basic info. */
        private void call(boolean isVideo) {
            // The fragment reads callUserInfo and mCurrentCallType when its request finishes, so
            // both must be set before the restart below.
            mFragment.callUserInfo = new CallUserInfo(mPeople.getUserId(), mPeople.getUserName(), isVideo);
            mFragment.mCurrentCallType = isVideo ? 1 : 2;
            mFragment.restartRequestBasicUserInfo();
        }

        void bindData(PeopleConnection people) {
            mPeople = people;
            String token = UserPreferences.getInstance().getToken();
            ImageUtil.loadAvatarImage(new ImageRequest(token, people.getAvaId(), 1).toURL(), imgAvatar);
            // Joins name, a space, the age and the R.string.yo suffix; for example, name "Ann" and
            // age 25 give "Ann 25" followed by that suffix.
            txtName.setText(people.getUserName() + " " + people.getAge() + mActivity.getString(R.string.yo));
            txtLocation.setText(RegionUtils.getInstance(mActivity).getRegionName(people.getRegion()));
            // A button shows its active icon only when the user waits for that kind of call and is
            // not in a call; for example, video waiting during a call shows the off icon.
            imgVideo.setImageResource(people.isVideoWaiting() && !people.isCalling()
                    ? R.drawable.ic_btn_video_call_list_user : R.drawable.ic_btn_video_call_off_list_user);
            imgVoice.setImageResource(people.isVoiceWaiting() && !people.isCalling()
                    ? R.drawable.ic_btn_voice_call_list_user : R.drawable.ic_btn_voice_call_off_list_user);
        }
    }
}
