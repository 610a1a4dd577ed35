/*
 * Backs a RecyclerView of MeetPeople entries with three row kinds: banner entries, and people
 * shown either as grid cells or as list rows depending on isList. getItemViewType picks the kind
 * for each position, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * the entry to that holder's bindData. The holders share the adapter's state: the context, the
 * region lookup, the backing list, and the owning PeopleListFragment, whose navigation methods
 * their click handlers call. The backing list is held by reference and changed through
 * clearAllData, appendList and updateUnreadMessage, each of which redraws every row.
 */
package us.dalsano.chat.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import us.dalsano.chat.R;
import us.dalsano.chat.call.TestCallFragment;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.ui.customeview.BadgeTextView;
import us.dalsano.chat.ui.customeview.TrimmedTextView;
import us.dalsano.chat.ui.mission.newbie_mission.NewbieMissionsFragment;
import us.dalsano.chat.ui.mission.timeless_mission.TimelessMissionsFragment;
import us.dalsano.chat.ui.profile.SliderProfileFragment;
import us.dalsano.chat.ui.ranking.RankingPageFragment;
import us.dalsano.chat.ui.settings.MeetPeopleSetting;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.UserUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * PeopleListAdapter  an adapter for People list page
 */
public class PeopleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Owning screen; click handlers use it to open profile, chat, web, ranking, mission and call
     * pages, and read its isMoreAvailable flag.
     */
    private PeopleListFragment fragment;
    private LayoutInflater layoutInflater;
    /**
     * Backing list, stored as passed in rather than copied, so in-place changes here are seen by
     * whoever else holds the same list.
     */
    private List<MeetPeople> mListPeople;
    private RegionUtils mRegionUtils;
    /**
     * Chooses the list layout (true) or the grid layout (false) for every non-banner row; banners
     * ignore it.
     */
    private boolean isList = false;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct.
     */
    private static final int TYPE_LIST = 0;
    private static final int TYPE_GRID = 1;
    private static final int TYPE_BANNER = 2;

    public PeopleListAdapter(Context context, List<MeetPeople> list, PeopleListFragment peopleListFragment) {
        mListPeople = list;
        mContext = context;
        mRegionUtils = RegionUtils.getInstance(mContext);
        fragment = peopleListFragment;
        layoutInflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getItemCount() {
        return mListPeople.size();
    }

    /**
     * A banner entry always gets TYPE_BANNER, whatever isList says; any other entry gets TYPE_LIST
     * or TYPE_GRID from isList.
     */
    @Override
    public int getItemViewType(int position) {
        if(mListPeople != null && mListPeople.get(position).isBanner()){
            return TYPE_BANNER;
        }
        if(isList){
            return TYPE_LIST;
        }else {
            return TYPE_GRID;
        }
    }

    /**
     * The id is just the position, so an entry's id changes whenever rows are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout must match the holder class, because onBindViewHolder picks the bind
        // method by holder type.
        switch (viewType){
            case TYPE_LIST:
                return new ViewHolderForList(layoutInflater.inflate(R.layout.item_list_meetpeople, parent, false));
            case TYPE_GRID:
                return new ViewHolderForGrid(layoutInflater.inflate(R.layout.item_grid_meetpeople, parent, false));
            case TYPE_BANNER:
                return new ViewHolderForBanner(layoutInflater.inflate(R.layout.item_list_people_banner, parent, false));
            default:
                return null;
        }
    }

    /**
     * The entry at the position is passed to whichever holder was created for this view type; a
     * holder of any other class is left unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MeetPeople meetPeople =  mListPeople.get(position);
        if(holder instanceof ViewHolderForGrid){
            ((ViewHolderForGrid) holder).bindData(meetPeople);
        }else if(holder instanceof ViewHolderForList){
            ((ViewHolderForList) holder).bindData(meetPeople);
        }else if(holder instanceof ViewHolderForBanner){
            ((ViewHolderForBanner) holder).bindData(meetPeople);
        }
    }

    /**
     * ViewHolder for default grid
     */
    private class ViewHolderForGrid extends RecyclerView.ViewHolder{
        /**
         * Grid cell views, looked up once per holder and reused each time the holder is rebound to
         * a new entry.
         */
        private ImageView imgAvatar;
        private ImageView imgStatusVoice;
        private ImageView imgStatusVideo;
        private TextView txtName;
        private TextView txtArea;
        private TextView txtReview;
        private ConstraintLayout frameLayout;
        private ImageView ivUserStatus;
        private BadgeTextView tvNotification;
        private View frameNotification;
        private View imgStatusVibrate;
        private View ivIsNewUser;
        private LottieAnimationView animationView;
        public ViewHolderForGrid(View convertView) {
            super(convertView);
            imgAvatar = convertView.findViewById(R.id.item_grid_meetpeople_img_avatar);
            imgStatusVoice = convertView.findViewById(R.id.item_grid_meetpeople_img_status_voice);
            imgStatusVideo = convertView.findViewById(R.id.item_grid_meetpeople_img_status_video);
            txtName = convertView.findViewById(R.id.item_grid_meetpeople_txt_name);
            txtArea = convertView.findViewById(R.id.item_grid_meetpeople_txt_area);
            frameLayout = convertView.findViewById(R.id.item_grid_meetpeople_layout_frm);
            tvNotification = convertView.findViewById(R.id.item_grid_meetpeople_txt_notification);
            frameNotification = convertView.findViewById(R.id.frame_grid_meetpeople_txt_notification);
            imgStatusVibrate = convertView.findViewById(R.id.img_status_vibrate);
            ivIsNewUser = convertView.findViewById(R.id.iv_new_user_status);
            ivUserStatus = convertView.findViewById(R.id.iv_user_status);
            txtReview = itemView.findViewById(R.id.item_grid_meetpeople_txt_review);
            animationView = itemView.findViewById(R.id.animation_view);
        }

        /**
         * Fills a grid cell from one entry; every visibility is set on each call, because a
         * recycled cell still shows the previous entry's state.
         */
        public void bindData(MeetPeople meetPeople){
            // The name comes from the list at the holder's current adapter position rather than
            // from the meetPeople argument; both refer to the same entry during a normal bind.
            String name = mListPeople.get(getAdapterPosition()).getUser_name();
            txtName.setText(name);
            String area = mRegionUtils.getRegionName(meetPeople.getRegion());
            txtArea.setText(area);
            String userToken = UserPreferences.getInstance().getToken();
            String url;
            // A ready S3 URL takes precedence; otherwise an avatar URL is built from the session
            // token and the entry's avatar id.
            if(meetPeople.getImgS3Url() != null){
                url = meetPeople.getImgS3Url();
            }else {
                url = (new ImageRequest(userToken, meetPeople.getAva_id(), 1)).toURL();
            }
            ImageUtil.loadAvatarImage(url, imgAvatar,mContext);
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so neighbouring
            // views do not shift between cells.
            imgStatusVibrate.setVisibility(meetPeople.isVibrationActive() ? View.VISIBLE : View.INVISIBLE);
            frameNotification.setVisibility(meetPeople.getUnreadNum() > 0 ? View.VISIBLE : View.GONE);
            tvNotification.setTextNumber(meetPeople.getUnreadNum());

            // Outside review mode the animation is set and started on every bind, but it is
            // visible only for staff picks; in review mode it is always hidden.
            if(!UserPreferences.getInstance().isReviewMode()){
                animationView.setAnimation(R.raw.thumbnail_anime);
                animationView.setVisibility(meetPeople.getStaffPick() ? View.VISIBLE : View.GONE);
                animationView.playAnimation();
            }else {
                animationView.setVisibility(View.GONE);
            }

            ivIsNewUser.setVisibility(meetPeople.isNewUser() ? View.VISIBLE : View.GONE);

            // The online status code is mapped to a drawable by UserUtils, and the icon is always
            // shown.
            int onlineStatus = meetPeople.getOnlineStatus();
            int drId = UserUtils.getUserStatusImageHome(onlineStatus);
            ivUserStatus.setImageResource(drId);
            ivUserStatus.setVisibility(View.VISIBLE);

            // A score of -1 means no score: the text is hidden but keeps its space. Any other
            // value is shown as is, e.g. 4 shows "4".
            if(!(meetPeople.getReviewScore() == -1)){
                txtReview.setVisibility(View.VISIBLE);
                txtReview.setText(String.valueOf(meetPeople.getReviewScore()));
            }else{
                txtReview.setVisibility(View.INVISIBLE);
            }

            // Tapping opens a profile slider starting at this user and carrying the whole current
            // list, the saved search settings response, and whether more pages can load. The cast
            // requires the backing list to be an ArrayList.
            frameLayout.setOnClickListener(
                    v -> {
                        SliderProfileFragment profileFragment =
                                SliderProfileFragment.newInstance(meetPeople.getUserId(),
                                        (ArrayList<MeetPeople>) getListPeoples(),
                                        MeetPeopleSetting.getInstance(mContext).getResponse(),
                                        fragment.isMoreAvailable);
                        fragment.mNavigationManager.addPage(profileFragment, false);
                    });

        }

    }

    /**
     * ViewHolder for list item
     */
    private class ViewHolderForList extends RecyclerView.ViewHolder{
        /**
         * List row views; the name view is a TrimmedTextView so it can take the spanned name and
         * age text.
         */
        private ImageView imgAvatar;
        private TrimmedTextView txtName;
        private TextView txtLocation;
        private TextView txtTime;
        private TextView txtStatus;
        private BadgeTextView tvNotification;
        private ImageView imgState;
        private ImageView imgContact;
        public ViewHolderForList(View convertView) {
            super(convertView);
            imgAvatar = convertView.findViewById(R.id.item_list_connection_common_img_avatar);
            txtName = convertView.findViewById(R.id.item_list_connection_common_txt_name);
            txtLocation = convertView.findViewById(R.id.item_list_connection_common_txt_location);
            txtTime = convertView.findViewById(R.id.item_list_connection_common_txt_time);
            txtStatus = convertView.findViewById(R.id.item_list_connection_common_txt_status);
            tvNotification = convertView.findViewById(R.id.item_list_connection_common_txt_notification);
            imgState = convertView.findViewById(R.id.item_list_connection_common_img_status);
            imgContact = convertView.findViewById(R.id.item_list_connection_common_contact);


        }

        /**
         * Fills a list row: time since last login, circular avatar, optional about text, region,
         * call-waiting icon, name with age, unread badge and contact shortcut.
         */
        public void bindData(MeetPeople meetPeople){
            // Convert last login to time difference in comparison with current
            try{
                Calendar now = Calendar.getInstance();
                // The shared formatter is set to GMT before parsing, so the last login string is
                // read as GMT and then compared with the current time.
                Utility.YYYYMMDDHHMMSS.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = Utility.YYYYMMDDHHMMSS.parse(meetPeople.getLastLogin());
                Calendar then = Calendar.getInstance(TimeZone.getDefault());
                then.setTime(date);
                String timeago = Utility.getDifference(mContext, then, now);
                txtTime.setText(timeago);
            }catch (ParseException e){
                e.printStackTrace();
                txtTime.setText(R.string.common_now);
            }

            String userToken = UserPreferences.getInstance().getToken();
            // List rows always build a circular avatar URL from the avatar id, with a placeholder
            // drawable while it loads; the S3 URL is not used here.
            ImageCircleRequest imgRequest = new ImageCircleRequest(userToken, meetPeople.getAva_id());
            String urlImg = imgRequest.toURL();
            ImageUtil.loadCircleAvataImage(mContext, urlImg, R.drawable.dummy_circle_avatar_for_top_list, imgAvatar);
            String about = meetPeople.getAbout();
            // An empty or null about text hides the status line entirely, so the row collapses.
            if(!TextUtils.isEmpty(about)){
                txtStatus.setText(about);
                txtStatus.setVisibility(View.VISIBLE);
            }else{
                txtStatus.setVisibility(View.GONE);
            }

            txtLocation.setText(mRegionUtils.getRegionName(meetPeople.getRegion()));
            // Video waiting takes precedence over voice waiting; when neither is set the icon is
            // not changed on this bind.
            if(meetPeople.isVideoCallWaiting()){
                imgState.setImageResource(R.drawable.ic_online_video);
            }else if(meetPeople.isVoiceCallWaiting()){
                imgState.setImageResource(R.drawable.ic_online_voice);
            }
            // The name is ellipsized before the age is appended, so a long name cannot push the
            // age out of view; e.g. age 25 becomes "<name> 25" followed by the yo string.
            String age = meetPeople.getAge() + mContext.getString(R.string.yo);
            String name = mListPeople.get(getAdapterPosition()).getUser_name();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(TrimmedTextView.ellipsizeText(name));
            sb.append(" " + age);
            txtName.setTextSpanned(sb);

            tvNotification.setTextNumber(meetPeople.getUnreadNum());
            // The chat shortcut is visible only for users already contacted; tapping it opens a
            // chat with this user.
            imgContact.setVisibility(meetPeople.getIsContacted() ? View.VISIBLE : View.GONE);
            imgContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatFragment chatFragment = ChatFragment.newInstance(meetPeople.getUserId());
                    fragment.addFragment(chatFragment, false);
                }
            });
        }
    }

    /**
     * ViewHolder for Banner
     */
    private class ViewHolderForBanner extends RecyclerView.ViewHolder{
        /**
         * Banner rows have a single image whose tap action depends on the entry's banner type.
         */
        private ImageView imgBanner;
        public ViewHolderForBanner(View convertView) {
            super(convertView);
            imgBanner = itemView.findViewById(R.id.img_item_buzz);
        }

        /**
         * Both branches build the banner URL from the token, the banner image id and type code 6;
         * when an S3 URL exists it is passed along as well.
         */
        public void bindData(MeetPeople meetPeople){
            ImageRequest imageRequest;
            if(meetPeople.getImgS3Url() != null){
                String token = UserPreferences.getInstance().getToken();
                imageRequest =  new ImageRequest(token, meetPeople.getBannerImageId(), 6, meetPeople.getImgS3Url());
            }else{
                String token = UserPreferences.getInstance().getToken();
                imageRequest =  new ImageRequest(token, meetPeople.getBannerImageId(), 6);
            }
            String bannerImgUrl = imageRequest.toURL();
            ImageUtil.loadBannerTopImage(mContext, bannerImgUrl, imgBanner);
            imgBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banner types 0 to 5 each replace the current page: 0 opens the banner URL in
                    // a web view titled with the banner title, 1 ranking, 2 and 3 timeless
                    // missions with arguments 1 and 2, 4 newbie missions, 5 test call. Any other
                    // type ignores the tap.
                    switch (meetPeople.getBannerType()){
                        case 0:
                            WebViewFragment webViewFragment = WebViewFragment.newInstance(meetPeople.getBannerUrl(), "", meetPeople.getBannerTitle());
                            fragment.replaceFragment(webViewFragment);
                            break;
                        case 1:
                            fragment.replaceFragment(new RankingPageFragment());
                            break;
                        case 2:
                            fragment.replaceFragment(TimelessMissionsFragment.newInstance(1));
                            break;
                        case 3:
                            fragment.replaceFragment(TimelessMissionsFragment.newInstance(2));
                            break;
                        case 4:
                            NewbieMissionsFragment newbieMissionsFragment = new NewbieMissionsFragment();
                            fragment.replaceFragment(newbieMissionsFragment);
                            break;
                        case 5:
                            TestCallFragment testCallFragment = new TestCallFragment();
                            fragment.replaceFragment(testCallFragment);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    /**
     * Empties the backing list in place, which also empties the caller's list, then redraws; a
     * null list is skipped.
     */
    public void clearAllData(){
        if(mListPeople != null){
            mListPeople.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Despite the name, this adopts the given list as the new backing list instead of adding to
     * the old one, redraws all rows and returns the list.
     */
    public List<MeetPeople> appendList(List<MeetPeople> list){
        mListPeople = list;
        notifyDataSetChanged();
        return mListPeople;
    }

    public List<MeetPeople> getListPeoples(){
        return mListPeople;
    }

    /**
     * Sets the unread count on the first entry whose user id matches, then redraws everything; if
     * no id matches, nothing changes and nothing is redrawn.
     */
    public void updateUnreadMessage(String userId, int numMessage){
        for(MeetPeople people : mListPeople){
            if(people.getUserId().equals(userId)){
                people.setUnreadNum(numMessage);
                notifyDataSetChanged();
                break;
            }
        }
    }


}
