/*
 * Builds one comment row from its layout and binds it with updateView. The row shows the writer's
 * avatar, name, text and elapsed time, then adds one inflated row for each reply the comment
 * carries. Reply, delete and show-more clicks go to the listeners passed in, with the buzz and
 * comment positions. An avatar click opens the writer's profile over the host fragment, which
 * either setter may set before or after binding.
 */
package us.dalsano.chat.ui.buzz.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.CustomActionBarActivity;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A comment with the replies sent with it: reply and delete where they are allowed (a user deletes
 * their own comments and every comment on their own buzz), and the rest of the replies on demand.
 */
public class CommentItemBuzz extends LinearLayout {
    private final ImageView mAvatar;
    private final TextView mName;
    private final TextView mValue;
    private final TextView mTime;
    private final TextView mReply;
    private final TextView mDelete;
    private final LinearLayout mReplies;
    private final TextView mShowMoreReplies;
    /** The page the writer's profile opens over; none in a buzz's detail. */
    private Fragment mHost;

    public CommentItemBuzz(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.item_buzz_comment, this);
        mAvatar = findViewById(R.id.comment_avatar);
        mName = findViewById(R.id.comment_name);
        mValue = findViewById(R.id.comment_value);
        mTime = findViewById(R.id.comment_time);
        mReply = findViewById(R.id.comment_reply);
        mDelete = findViewById(R.id.comment_delete);
        mReplies = findViewById(R.id.comment_replies);
        mShowMoreReplies = findViewById(R.id.comment_show_more_replies);
    }

    /**
     * A null argument keeps whatever host was set before, so the last non-null value from either
     * setter wins.
     */
    public void setBaseBuzzListFragment(BaseBuzzListFragment baseBuzzListFragment) {
        if (baseBuzzListFragment != null) {
            mHost = baseBuzzListFragment;
        }
    }

    public void setMyProfileFragment(MyProfileFragment myProfileFragment) {
        if (myProfileFragment != null) {
            mHost = myProfileFragment;
        }
    }

    /**
     * Replies can be made on an approved buzz only. A reply gets a delete button only where
     * onDeleteSubCommentListener is given (a buzz's detail).
     */
    public void updateView(final BuzzListCommentItem comment, String buzzId, boolean isApproved, String token,
                           int avatarWidth, int avatarHeight, final int buzzPosition, final int commentPosition,
                           final OnActionCommentListener listener,
                           final OnDeleteSubCommentListener onDeleteSubCommentListener,
                           boolean isDetail, boolean isLastItem, final BuzzListItem buzz) {
        String myId = UserPreferences.getInstance().getUserId();
        boolean isBuzzOwner = myId.equals(buzz.getUserId());
        // The caller decides the avatar size; it is written into the avatar's current layout
        // params before the image loads.
        mAvatar.getLayoutParams().width = avatarWidth;
        mAvatar.getLayoutParams().height = avatarHeight;
        show(comment, token, mAvatar, mName, mValue, mTime);

        mReply.setVisibility(isApproved ? VISIBLE : GONE);
        // The listener is read only when the view is clicked, and the buzz type goes with the ids
        // so the listener knows which list the buzz is in.
        mReply.setOnClickListener(v -> listener.onReplyComment(comment.cmt_id, commentPosition, buzzPosition,
                buzz.getBuzzType()));
        mDelete.setVisibility(isBuzzOwner || myId.equals(comment.user_id) ? VISIBLE : GONE);
        mDelete.setOnClickListener(v -> listener.onDeleteComment(buzzPosition, commentPosition));

        // updateView can run again on the same view, so reply rows from the earlier binding are
        // removed first.
        mReplies.removeAllViews();
        // A null reply list counts as zero replies shown, so the loop is skipped.
        int shown = comment.sub_comment == null ? 0 : comment.sub_comment.size();
        for (int i = 0; i < shown; i++) {
            final BuzzListCommentItem reply = comment.sub_comment.get(i);
            // Each reply row is inflated without a parent and added afterwards, then filled by
            // show() through that row's own views.
            View row = inflate(getContext(), R.layout.item_buzz_sub_comment, null);
            show(reply, token, row.findViewById(R.id.comment_avatar), row.findViewById(R.id.comment_name),
                    row.findViewById(R.id.comment_value), row.findViewById(R.id.comment_time));
            View delete = row.findViewById(R.id.comment_delete);
            // Both conditions must hold, so with no listener the button stays hidden even for the
            // buzz owner, and the click below is then never reached.
            delete.setVisibility(onDeleteSubCommentListener != null
                    && (isBuzzOwner || myId.equals(reply.user_id)) ? VISIBLE : GONE);
            delete.setOnClickListener(v -> onDeleteSubCommentListener.onDeleteSubComment(commentPosition, comment, reply));
            mReplies.addView(row);
        }
        // sub_cmt_num is the full reply count. For example, with 5 replies in all and 2 sent, the
        // button shows and passes skip 2 so the next ones follow those shown.
        mShowMoreReplies.setVisibility(comment.sub_cmt_num > shown ? VISIBLE : GONE);
        mShowMoreReplies.setOnClickListener(v -> listener.onShowMoreComment(commentPosition, comment.cmt_id, shown,
                buzzPosition, buzz.getBuzzType()));
    }

    /**
     * Fills a comment row or a reply row the same way, so both look alike.
     */
    private void show(final BuzzListCommentItem comment, String token, ImageView avatar, TextView name,
                      TextView value, TextView time) {
        ImageUtil.loadAvatarImage(new ImageCircleRequest(token, comment.ava_id).toURL(), avatar);
        avatar.setOnClickListener(v -> {
            // The host is read at click time, so a host set after binding still counts; with no
            // host the click does nothing.
            if (mHost != null) {
                ((CustomActionBarActivity) mHost.requireActivity()).getNavigationManager()
                        .replacePage(MyProfileFragment.newInstance(comment.user_id), "user_profile");
            }
        });
        name.setText(comment.user_name);
        value.setText(comment.cmt_val);
        Calendar then = Calendar.getInstance();
        // The comment time is converted by the utility and compared with the current time, giving
        // elapsed-time text.
        then.setTime(Utility.convertLocaleToGMTNotMiliseconds(comment.cmt_time));
        time.setText(Utility.getDifference(getContext(), then, Calendar.getInstance()));
    }
}
