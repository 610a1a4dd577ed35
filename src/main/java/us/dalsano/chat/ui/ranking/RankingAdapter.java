/*
 * Feeds a RecyclerView from a ranking list in which index 0 is a time-period header item, indices
 * 1 to 3 share one podium row, and every later entry gets its own row. getItemCount and
 * onBindViewHolder together map adapter positions onto list indices: row 0 is index 0, row 1
 * covers indices 1 to 3, and row n from 2 on shows index n + 2. Taps on entries and on the
 * previous/next period controls go to the listener passed in, which drives refetching. The adapter
 * keeps the caller's list object, so clearData empties it for both sides.
 */
package us.dalsano.chat.ui.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.Ranking;
import us.dalsano.chat.util.DateTimeUtils;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.OrdinalSuperscriptFormatter;
import us.dalsano.chat.util.UserUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; TYPE_TOP_RANK is the single podium row holding the
     * top three entries.
     */
    public static final int TYPE_TOP_RANK = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_HEADER_TIME = 2;

    private List<Ranking> rankingList;
    private Context context;
    /**
     * Session token read once at construction and put into every avatar image request.
     */
    private String token;
    private IClickItemRankingListener mIClickItemRankingListener;
    /**
     * Captured once at construction, so last-login differences are measured against this moment
     * rather than against bind time.
     */
    private Calendar calendarNow;

    public RankingAdapter(final Context context, List<Ranking> rankingList, IClickItemRankingListener onClickItemRanking) {
        token = UserPreferences.getInstance().getToken();
        calendarNow = Calendar.getInstance();
        this.context = context;
        this.rankingList = rankingList;
        mIClickItemRankingListener = onClickItemRanking;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header flag is read from the item at this position; the podium row is picked by
        // position alone, because row 1 stands for indices 1 to 3 rather than one item.
        Ranking ranking = rankingList.get(position);
        if (ranking.isHeaderTime()) {
            return TYPE_HEADER_TIME;
        } else if (position == 1) {
            return TYPE_TOP_RANK;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_TIME) {
            return new ViewHolderRankingHeader(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ranking_header_time, parent, false));
        } else if (viewType == TYPE_TOP_RANK) {
            return new ViewHolderHeader(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_ranking, parent, false));
        } else {
            return new ViewHolderChild(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_ranking, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Sets the shared formatter to GMT before any binding, so last-login strings parsed in
        // setTimeLastLogin are read as GMT times; the setting stays on that shared formatter
        // afterwards.
        Utility.YYYYMMDDHHMMSS.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (holder instanceof ViewHolderHeader) {
            ((ViewHolderHeader) holder).bindData();
        } else if (holder instanceof ViewHolderChild) {
            // Children start after the time header and the top-3 block
            ((ViewHolderChild) holder).bindData(position + 2, rankingList.get(position + 2));
        } else if (holder instanceof ViewHolderRankingHeader) {
            ((ViewHolderRankingHeader) holder).bindData(rankingList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The list holds the time header at index 0, the top three at 1 to 3, and the rest from 4.
        // The top three share one row, so the row count is size - 2. For example, a size of 10
        // gives 8 rows: the header, the top block and 6 children. A list holding only the header
        // (size 1) gives the single header row. Any list too short for the top block shows only
        // the header, and an empty list shows nothing.
        return rankingList == null ? 1 : rankingList.size() >= 4 ? rankingList.size() - 2 : Math.min(rankingList.size(), 1);
    }

    /**
     * A flag other than 1 shows the graduated text on the offline background; with flag 1, a user
     * waiting for a voice or video call shows as online, and anyone else gets the offline
     * background and the time since last login.
     */
    private void setBackgroundState(Ranking user, TextView textView) {
        if (user.getFlag() != 1) {
            textView.setBackgroundResource(R.drawable.bg_ranking_offline);
            textView.setText(R.string.graduated);
        } else {
            if (user.isVideo_call_waiting() || user.isVoice_call_waiting()) {
                textView.setText(R.string.common_online);
                textView.setBackgroundResource(R.drawable.bg_ranking_online);
            } else {
                textView.setBackgroundResource(R.drawable.bg_ranking_offline);
                setTimeLastLogin(user.getLast_login(), textView);
            }
        }
    }

    private void setTimeLastLogin(String date, TextView view) {

        // Any exception here, including an unparseable or null date, lands in the catch and shows
        // the "now" text instead.
        try {
            Date lastLogin = Utility.YYYYMMDDHHMMSS.parse(date);
            Calendar lastLoginTime = Calendar.getInstance(TimeZone.getDefault());
            lastLoginTime.setTime(lastLogin);
            view.setText(Utility.getDifference(context, lastLoginTime, calendarNow));
        } catch (Exception ex) {
            view.setText(R.string.common_now);
        }
    }

    private void rankStatus(Ranking ranking, TextView rankStatusView) {
        // Rank minus previous rank, so a negative change is a move up: rank 3 from previous rank 5
        // gives -2, the up arrow and the ordinal of 5.
        int rankChange = ranking.getRank() - ranking.getPrevious_rank();
        // Checked before isNewTop, so a new entry whose rank equals its previous rank still shows
        // "--" with no icon.
        if (rankChange == 0) {
            rankStatusView.setText("--");
            rankStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (ranking.isNewTop()) {
            rankStatusView.setText("New");
            rankStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ranking_new, 0, 0, 0);
        } else if (rankChange < 0) {
            // Both moves show the previous rank, not the current one; only the arrow icon differs
            // between them.
            rankStatusView.setText(OrdinalSuperscriptFormatter.getOrdinalIndicator(ranking.getPrevious_rank()));
            rankStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ranking_up, 0, 0, 0);
        } else {
            rankStatusView.setText(OrdinalSuperscriptFormatter.getOrdinalIndicator(ranking.getPrevious_rank()));
            rankStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ranking_down, 0, 0, 0);
        }
    }

    /**
     * Binds the podium row from list indices 1, 2 and 3; getItemCount only yields a second row
     * when the list holds at least 4 items, so these reads stay in range.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgAvatar1st, imgAvatar2nd, imgAvatar3rd, ivUserStatus1st, ivUserStatus2nd, ivUserStatus3rd;
        private TextView tvName1st, tvName2nd, tvName3rd, tvLastRank1st, tvLastRank2nd, tvLastRank3rd;

        public ViewHolderHeader(View itemView) {
            super(itemView);

            imgAvatar1st = itemView.findViewById(R.id.img_avatar_1st);
            imgAvatar2nd = itemView.findViewById(R.id.img_avatar_2nd);
            imgAvatar3rd = itemView.findViewById(R.id.img_avatar_3rd);

            tvName1st = itemView.findViewById(R.id.tv_name_1st);
            tvName2nd = itemView.findViewById(R.id.tv_name_2nd);
            tvName3rd = itemView.findViewById(R.id.tv_name_3rd);

            tvLastRank1st = itemView.findViewById(R.id.tv_rank_1st);
            tvLastRank2nd = itemView.findViewById(R.id.tv_rank_2nd);
            tvLastRank3rd = itemView.findViewById(R.id.tv_rank_3rd);

            ivUserStatus1st = itemView.findViewById(R.id.iv_user_status_1st);
            ivUserStatus2nd = itemView.findViewById(R.id.iv_user_status_2nd);
            ivUserStatus3rd = itemView.findViewById(R.id.iv_user_status_3rd);
        }

        /**
         * Each slot gets avatar, name, a status icon from the online state combined with the
         * call-waiting flags, and its rank movement; the avatar listeners are set last and all
         * point at this holder.
         */
        public void bindData() {
            Ranking ranking1st = rankingList.get(1);
            setAvatar(ranking1st.getAva_id(), imgAvatar1st);

            tvName1st.setText(ranking1st.getUser_name());
            int userStatus1st = UserUtils.getProcessedUserStatus(ranking1st.getOnlineStatus(),
                    ranking1st.isVoice_call_waiting(), ranking1st.isVideo_call_waiting());
            ivUserStatus1st.setImageResource(UserUtils.getUserStatusImage(userStatus1st));

            rankStatus(ranking1st, tvLastRank1st);

            Ranking ranking2nd = rankingList.get(2);
            setAvatar(ranking2nd.getAva_id(), imgAvatar2nd);

            tvName2nd.setText(ranking2nd.getUser_name());
            int userStatus2nd = UserUtils.getProcessedUserStatus(ranking2nd.getOnlineStatus(),
                    ranking2nd.isVoice_call_waiting(), ranking2nd.isVideo_call_waiting());
            ivUserStatus2nd.setImageResource(UserUtils.getUserStatusImage(userStatus2nd));

            rankStatus(ranking2nd, tvLastRank2nd);

            Ranking ranking3rd = rankingList.get(3);
            setAvatar(ranking3rd.getAva_id(), imgAvatar3rd);

            tvName3rd.setText(ranking3rd.getUser_name());
            int userStatus3rd = UserUtils.getProcessedUserStatus(ranking3rd.getOnlineStatus(),
                    ranking3rd.isVoice_call_waiting(), ranking3rd.isVideo_call_waiting());

            ivUserStatus3rd.setImageResource(UserUtils.getUserStatusImage(userStatus3rd));

            rankStatus(ranking3rd, tvLastRank3rd);

            imgAvatar1st.setOnClickListener(this);
            imgAvatar2nd.setOnClickListener(this);
            imgAvatar3rd.setOnClickListener(this);
        }

        /**
         * Builds the avatar URL from the session token and avatar id through ImageRequest, then
         * leaves the loading into the view to ImageUtil.
         */
        private void setAvatar(String avaId, ImageView imageView) {
            ImageRequest imageRequest = new ImageRequest(token, avaId, 1);
            String urlImg = imageRequest.toURL();

            ImageUtil.loadAvatarImage(urlImg, imageView, context);
        }

        @Override
        public void onClick(View view) {
            // Maps the tapped avatar back to the same list index bindData read for it; taps on
            // other views match no case and are ignored.
            int id = view.getId();
            switch (id) {
                case R.id.img_avatar_1st:
                    clickItem(rankingList.get(1));
                    break;
                case R.id.img_avatar_2nd:
                    clickItem(rankingList.get(2));
                    break;
                case R.id.img_avatar_3rd:
                    clickItem(rankingList.get(3));
                    break;
            }
        }
    }

    /**
     * One row per entry from list index 4 on; bindData receives the list index, not the adapter
     * position.
     */
    public class ViewHolderChild extends RecyclerView.ViewHolder {

        private ImageView imgAvatar, ivUserStatus;
        private TextView tvName, tvRankLeft, tvRankRight;

        public ViewHolderChild(View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            ivUserStatus = itemView.findViewById(R.id.iv_user_status);
            tvRankLeft = itemView.findViewById(R.id.tv_rank_left);
            tvRankRight = itemView.findViewById(R.id.tv_rank_right);
        }

        public void bindData(final int position, final Ranking ranking) {
            // The whole bind sits in one try, so an IndexOutOfBoundsException anywhere inside is
            // only logged and the row stays partly bound.
            try {
                // With the header at index 0, the list index equals the rank, so row 2 (index 4)
                // is labelled with the ordinal of 4.
                tvRankLeft.setText(OrdinalSuperscriptFormatter.getOrdinalIndicator(position));
                int userStatus = UserUtils.getProcessedUserStatus(ranking.getOnlineStatus(),
                        ranking.isVoice_call_waiting(), ranking.isVideo_call_waiting());
                ivUserStatus.setImageResource(UserUtils.getUserStatusImage(userStatus));

                String age = Utility.getAgeFromBirthday(ranking.getBir());
                // An age of "0" from getAgeFromBirthday drops the suffix, leaving only the name;
                // otherwise the text is the name, a comma and the age.
                tvName.setText(age.equals("0") ? ranking.getUser_name() : ranking.getUser_name() + ", " + age);

                ImageRequest imageRequest = new ImageRequest(token, ranking.getAva_id(), 1);
                String thumbUrl = imageRequest.toURL();

                ImageUtil.loadAvatarImage(thumbUrl, imgAvatar, context);

                rankStatus(ranking, tvRankRight);

                // The listener captures this row's entry, and a recycled holder gets a fresh
                // listener on every bind.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickItem(ranking);
                    }
                });
            } catch (IndexOutOfBoundsException e) {
                LogUtils.i("exception: " + e.getMessage());
            }
        }
    }

    /**
     * Binds the header at index 0, whose from and to times are read as yyyyMMdd strings and whose
     * ranking type uses the fragment's numbering.
     */
    public class ViewHolderRankingHeader extends RecyclerView.ViewHolder {
        private TextView tvRankTime;
        private LinearLayout llRankPrev, llRankNext;

        public ViewHolderRankingHeader(View itemView) {
            super(itemView);
            llRankPrev = itemView.findViewById(R.id.ll_ranking_prev);
            llRankNext = itemView.findViewById(R.id.ll_ranking_next);
            tvRankTime = itemView.findViewById(R.id.tv_rank_time);
        }

        public void bindData(final Ranking headerRanking) {

            // Previous asks for the day before the period's start and next for the day after its
            // end, so each lands in the adjacent period; the fragment parses the string it
            // receives as yyyyMMdd.
            llRankPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPrevNextRanking(DateTimeUtils.getPreviousDay(headerRanking.getFromTime()));
                }
            });

            llRankNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPrevNextRanking(DateTimeUtils.getNextDay(headerRanking.getToTime()));
                }
            });

            // Type 2 has no stepping between periods, so both controls are hidden and a fixed
            // label is shown.
            switch (headerRanking.getRankingType()) {
                case 2:
                    llRankPrev.setVisibility(View.INVISIBLE);
                    llRankNext.setVisibility(View.INVISIBLE);
                    tvRankTime.setText(tvRankTime.getContext().getString(R.string.ranking_yesterday));
                    break;
                case 1:
                    // Year, month and day are sliced from fixed offsets of the end date:
                    // characters 0-3, 4-5 and 6-7.
                    int yearWeek = Integer.parseInt(headerRanking.getToTime().substring(0, 4));
                    int monthWeek = Integer.parseInt(headerRanking.getToTime().substring(4, 6));
                    int dayWeek = Integer.parseInt(headerRanking.getToTime().substring(6, 8));

                    // Next is shown only when the week's last day is already past, so a week
                    // ending today or later offers no next.
                    if (!CalendarUtils.isFutureDay(dayWeek, monthWeek, yearWeek) && !CalendarUtils.isToday(dayWeek, monthWeek, yearWeek)) {
                        llRankNext.setVisibility(View.VISIBLE);
                    } else {
                        llRankNext.setVisibility(View.INVISIBLE);
                    }

                    tvRankTime.setText(tvRankTime.getContext().getString(R.string.range_ranking_time,
                            DateTimeUtils.convertDateFormat(headerRanking.getFromTime(), "yyyyMMdd", "dd.MM.yyyy", true),
                            DateTimeUtils.convertDateFormat(headerRanking.getToTime(), "yyyyMMdd", "dd.MM.yyyy", true)));
                    break;
                case 0:
                    int year = Integer.parseInt(headerRanking.getToTime().substring(0, 4));
                    int month = Integer.parseInt(headerRanking.getToTime().substring(4, 6));
                    int day = Integer.parseInt(headerRanking.getToTime().substring(6, 8));

                    // For a month, next is hidden only while its last day is still ahead, so a
                    // month ending today still shows next.
                    if (CalendarUtils.isFutureDay(day, month, year)) {
                        llRankNext.setVisibility(View.INVISIBLE);
                    } else {
                        llRankNext.setVisibility(View.VISIBLE);
                    }

                    tvRankTime.setText(DateTimeUtils.convertDateFormat(headerRanking.getFromTime(), "yyyyMMdd", "MM.yyyy", true));
                    break;
            }
        }
    }

    private void onClickPrevNextRanking(String fromToTime) {
        // With a null listener, period taps and item taps both do nothing.
        if (mIClickItemRankingListener != null) {
            mIClickItemRankingListener.onClickPrevNextRanking(fromToTime);
        }
    }

    private void clickItem(Ranking ranking) {
        if (mIClickItemRankingListener != null) {
            mIClickItemRankingListener.onClickItemRanking(ranking);
        }
    }

    void clearData() {
        // Empties the list object the adapter was given, which the fragment holds too; with zero
        // items getItemCount returns zero rows.
        rankingList.clear();
        notifyDataSetChanged();
    }
}
