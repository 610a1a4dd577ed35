/*
 * View for a single buzz, built from item_buzz and reused wherever a buzz appears. updateView must
 * run on every bind: it compares the buzz's writer with the signed-in user to decide which buttons
 * show, and it wires every click to the OnActionBuzzListener with the row's position, so all the
 * actions themselves happen in the listener. The statistic, comment and new-comment parts are
 * helper objects created in the constructor. The content part is inflated on the first bind only.
 */
package us.dalsano.chat.ui.buzz.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemStubView.BuzzContent;
import us.dalsano.chat.ui.buzz.item.BuzzItemStubView.BuzzItemStubViewFactory;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.FavouritedPrefers;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * One buzz: its author with the actions on it, its content, likes and comments, the newest comment
 * and a field to write one. The same view heads a buzz's detail, where the comments have a list of
 * their own.
 */
public class BuzzItemListView extends LinearLayout {
    private final ImageView mAvatar;
    private final TextView mName;
    private final TextView mTime;
    private final TextView mFavorite;
    private final TextView mChat;
    private final TextView mDelete;
    private final BuzzItemStatistic mBuzzItemStatistic;
    private final BuzzItemComments mBuzzItemComments;
    private final BuzzItemInputNewComment mBuzzItemInputNewComment;
    /**
     * Created by the first updateView from that buzz's type and kept afterwards, so a reused view
     * keeps the content layout of the first type it showed.
     */
    private BuzzContent mBuzzContent;
    /**
     * Passed to the comment rows so they can open writers' profiles; it stays null unless
     * setBuzzListFragment is called.
     */
    private BaseBuzzListFragment mBuzzListFragment;

    public BuzzItemListView(FragmentActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(activity, R.layout.item_buzz, this);
        mAvatar = findViewById(R.id.buzz_item_avatar);
        mName = findViewById(R.id.buzz_item_name);
        mTime = findViewById(R.id.buzz_item_time);
        mFavorite = findViewById(R.id.buzz_item_favorite);
        mChat = findViewById(R.id.buzz_item_chat);
        mDelete = findViewById(R.id.buzz_item_delete);
        mBuzzItemStatistic = new BuzzItemStatistic(this);
        mBuzzItemComments = new BuzzItemComments(this);
        mBuzzItemInputNewComment = new BuzzItemInputNewComment(this);
    }

    /** The list the item is shown in; its comments open their writers' profiles from it. */
    public void setBuzzListFragment(BaseBuzzListFragment buzzListFragment) {
        mBuzzListFragment = buzzListFragment;
    }

    /**
     * Shows the buzz at position. In a detail (isDetail) the content does not open the detail again
     * and the comment field is the detail's own; comment rows show only with showComments, and the
     * video call button only on the timeline (isMoment).
     */
    public void updateView(final BuzzListItem buzz, boolean isDetail, boolean showComments, final int position,
                           OnActionCommentListener commentListener,
                           OnDeleteSubCommentListener onDeleteSubCommentListener,
                           final OnActionBuzzListener listener, boolean isMoment) {
        // Ownership decides the delete, chat, favorite and report buttons below.
        boolean isOwner = buzz.getUserId().equals(UserPreferences.getInstance().getUserId());
        ImageUtil.loadAvatarImage(new ImageCircleRequest(UserPreferences.getInstance().getToken(),
                buzz.getAvatarId()).toURL(), mAvatar);
        mName.setText(buzz.getUserName());
        Calendar then = Calendar.getInstance();
        // The buzz time is converted with convertLocaleToGMTNotMiliseconds and shown as the
        // difference to the current time.
        then.setTime(Utility.convertLocaleToGMTNotMiliseconds(buzz.getBuzzTime()));
        mTime.setText(Utility.getDifference(getContext(), then, Calendar.getInstance()));
        OnClickListener showUser = v -> listener.showUserInfoAt(position);
        mAvatar.setOnClickListener(showUser);
        mName.setOnClickListener(showUser);

        // The delete button shows only on the user's own buzz.
        mDelete.setVisibility(isOwner ? VISIBLE : GONE);
        mDelete.setOnClickListener(v -> listener.deleteBuzzAt(position));
        // Chat and favorite show only on another user's buzz, and never in a detail.
        mChat.setVisibility(isOwner || isDetail ? GONE : VISIBLE);
        mChat.setOnClickListener(v -> listener.chatWithUserAt(position));
        mFavorite.setVisibility(isOwner || isDetail ? GONE : VISIBLE);
        // The label follows whether FavouritedPrefers already holds the writer.
        mFavorite.setText(FavouritedPrefers.getInstance().hasContainFav(buzz.getUserId())
                ? R.string.buzz_remove_favorite : R.string.buzz_add_favorite);
        mFavorite.setOnClickListener(v -> listener.handleFavorite(position));

        if (mBuzzContent == null) {
            mBuzzContent = BuzzItemStubViewFactory.inflateStubView(this, buzz.getBuzzType(), buzz);
        }
        mBuzzContent.updateContentView(buzz);
        // A null listener is passed for the user's own buzz, so they get no report action.
        mBuzzContent.updateReportButtonState(isOwner ? null : v -> listener.reportBuzz());
        OnClickListener openDetail = isDetail ? null : v -> listener.viewBuzzDetailAt(position);
        // A buzz of type 1 opens its picture on a tap; any other type opens the detail, or nothing
        // when it is already in a detail.
        mBuzzContent.updateClickListener(buzz.getBuzzType() == 1 ? v -> listener.viewDetailPictureAt(position) : openDetail);

        mBuzzItemStatistic.updateView(buzz);
        mBuzzItemStatistic.setOnClick(v -> listener.likeBuzzAt(position));
        mBuzzItemStatistic.setClickChatVideoNow(buzz, isMoment, isOwner, v -> listener.chatVideoNow(position));
        // Comment rows are refreshed only with showComments; otherwise they keep whatever they
        // last showed, but their click is still set below.
        if (showComments) {
            mBuzzItemComments.updateComment(buzz, position, commentListener, onDeleteSubCommentListener, null,
                    mBuzzListFragment, openDetail);
        }
        mBuzzItemComments.setOnClick(openDetail);
        // In a detail the comment field here is hidden, since the detail has its own footer.
        findViewById(R.id.new_comment_layout_list_buzz).setVisibility(isDetail ? GONE : VISIBLE);
        mBuzzItemInputNewComment.updateView(buzz);
        // The new-comment area calls openLikeAndPostCommentAt, which in a detail brings up the
        // keyboard on the footer's field.
        mBuzzItemInputNewComment.setOnClick(v -> listener.openLikeAndPostCommentAt(position));
    }
}
