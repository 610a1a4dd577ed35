package us.dalsano.chat.ui.buzz.list.gui.post;

import android.view.View;

import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.gui.post.comment.BuzzListWriteNewComment;
import us.dalsano.chat.ui.buzz.list.gui.post.status.BuzzListPostStatus;

/** What a buzz list lets the user write: a status (or photo), and a comment on a buzz. */
public final class BuzzListPost {
    private final BuzzListPostStatus mBuzzListPostStatus;
    private final BuzzListWriteNewComment mBuzzListWriteNewComment;
    private boolean mOpenShareMyStatus;
    /**
     * These flags only follow the open and close calls made through this class.
     */
    private boolean mOpenLikeAndPostComment;

    public BuzzListPost(View buzzScreenView, BaseBuzzListFragment baseFrag) {
        mBuzzListPostStatus = new BuzzListPostStatus(buzzScreenView, baseFrag);
        mBuzzListWriteNewComment = new BuzzListWriteNewComment(buzzScreenView, baseFrag);
    }

    public BuzzListPostStatus getBuzzListPostStatus() {
        return mBuzzListPostStatus;
    }

    public BuzzListWriteNewComment getBuzzListWriteNewComment() {
        return mBuzzListWriteNewComment;
    }

    /** Shows the status field; type 0 or 1 starts it empty. */
    public void openShareMyStatusView(int type) {
        mBuzzListPostStatus.resetView(type);
        mOpenShareMyStatus = true;
    }

    public void closeShareMyStatusView() {
        // Closing also puts the photo thumbnail back to its default.
        mBuzzListPostStatus.getShareMyStatusView().setVisibility(View.GONE);
        mBuzzListPostStatus.getBuzzListImageViewTakeAPhoto().setThumbUploadDefault();
        mOpenShareMyStatus = false;
    }

    public boolean getOpenShareMyStatus() {
        return mOpenShareMyStatus;
    }

    /** A picked photo: shown in the status field, which opens keeping its text. */
    public void doGetImage(String imagePath) {
        // Type 2, unlike 0 and 1, does not start the field empty.
        openShareMyStatusView(2);
        mBuzzListPostStatus.doGetImage(imagePath);
    }

    /** Shows the comment bar for the buzz. */
    public void openLikeAndPostCommentView(BuzzListItem buzz) {
        // Bound to the buzz before the bar shows, so it never appears for the previous buzz.
        mBuzzListWriteNewComment.setUpCommentView(buzz);
        mBuzzListWriteNewComment.visibleCommentBar(View.VISIBLE);
        mOpenLikeAndPostComment = true;
    }

    public void closeLikeAndPostCommentView() {
        mBuzzListWriteNewComment.visibleCommentBar(View.GONE);
        mOpenLikeAndPostComment = false;
    }

    public boolean getOpenLikeAndPostComment() {
        return mOpenLikeAndPostComment;
    }
}
