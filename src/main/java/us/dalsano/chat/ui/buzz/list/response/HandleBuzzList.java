/*
 * Processes a page of buzzes from the server for the buzz list. A success with items first prunes
 * the page in place, dropping buzzes repeated in the page, posted by blocked users or already in
 * the adapter, and stripping blocked users' comments, then appends what is left. It then restores
 * a saved scroll spot, either by a stored buzz id or by a stored position, and reports a newly
 * added buzz or comment to the listeners by their pending ids, clearing those ids (the comment id
 * only when its listener is set). An error code shows an alert; afterwards, on every path, friend,
 * favorite and user lists with no items show the empty view, and the fragment is told the refresh
 * is over.
 */
package us.dalsano.chat.ui.buzz.list.response;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.BuzzListResponse;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.Utility;

class HandleBuzzList {

    HandleBuzzList() {
    }

    void handleBuzzList(final BuzzListResponse response, final BaseBuzzListFragment baseFrag) {
        boolean isEmptyData = false;

        if (response.getCode() == 0) {
            List<BuzzListItem> listResponse = response.getBuzzListItem();

            if (listResponse != null) {
                if (listResponse.size() > 0) {
                    // Any non-empty page re-enables load-more; an empty or missing list leaves the
                    // flag as it was.
                    baseFrag.isAllowLoadMore = true;

                    // Filtering removes items from listResponse itself, so the append below only
                    // receives the kept buzzes.
                    filterBuzzListResponseResult(listResponse, baseFrag);
                    baseFrag.getBuzzListAdapter().appendList(listResponse);

                    // A stored buzz id takes priority over a stored position, and it is cleared
                    // even when that buzz is not in the list.
                    if (baseFrag.getResumeBuzzID() != null) {
                        // resume to buzz which it was on before
                        BuzzListItem buzz = baseFrag.getBuzzListAdapter().getItemByBuzzID(baseFrag.getResumeBuzzID());

                        if (buzz != null) {
                            int buzzPosition = baseFrag.getBuzzListAdapter().getPosition(buzz);
                            // Scrolls to one past the buzz's adapter position; a buzz at index 4
                            // scrolls the view to position 5.
                            baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().getBuzzListView().getRecyclerView().scrollToPosition(buzzPosition + 1);
                        }
                        baseFrag.setResumeBuzzID(null);

                    } else if (baseFrag.getAdapterSize() != -1
                            && baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().getResumePosition() != -1
                            && baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().getResumeTop() != -1) {

                        // resume to view which it was on before
                        baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().getBuzzListView().getRecyclerView()
                                .smoothScrollToPosition(baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().getResumePosition());
                        // All three saved values go back to -1 so a later page does not scroll
                        // back to the same place again.
                        baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().setResumePosition(-1);
                        baseFrag.setAdapterSize(-1);
                        baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().setResumeTop(-1);
                    }

                    if (baseFrag.getNewBuzzID() != null) {
                        BuzzListItem newBuzz = baseFrag.getBuzzListAdapter().getItemByBuzzID(baseFrag.getNewBuzzID());
                        if (newBuzz != null
                                && baseFrag.getOnActionNoRefresh() != null) {
                            // refresh buzz in another view
                            baseFrag.getOnActionNoRefresh().onAddBuzzSuccess(newBuzz);
                        }
                        // Cleared whether or not the buzz was found or a listener is set, so it is
                        // reported at most once.
                        baseFrag.setNewBuzzID(null);
                    }

                    if (baseFrag.getNewBuzzIDFromFavorite() != null) {
                        BuzzListItem newBuzzFavorite = baseFrag.getBuzzListAdapter().getItemByBuzzID(baseFrag.getNewBuzzIDFromFavorite());
                        if (baseFrag.getOnActionRefresh() != null)
                            baseFrag.getOnActionRefresh().AddBuzzFromFavorite(newBuzzFavorite);
                        baseFrag.setNewBuzzIDFromFavorite(null);
                    }

                    // The comment id is cleared only inside this branch, so with no listener set
                    // it stays pending for the next page.
                    if (baseFrag.getNewCommentID() != null && baseFrag.getOnActionNoRefresh() != null) {
                        baseFrag.getOnActionNoRefresh().onAddCommentSuccess(baseFrag.getBuzzListAdapter().getItemByCommentID(baseFrag.getNewCommentID()));
                        baseFrag.setNewCommentID(null);
                    }

                    isEmptyData = false;

                } else { //listResponse.size() == 0
                    isEmptyData = true;
                }

            } else {
                isEmptyData = false;
            }
        } else {  //if response.getCode() != 0
            isEmptyData = false;
            ErrorApiDialog.showAlert(baseFrag.getActivity(),
                    R.string.common_error, response.getCode());
        }

        // The check uses the adapter count after appending, not this page alone, so an error or an
        // empty page on an already filled list keeps the old rows and no empty view.
        if (baseFrag.getBuzzListAdapter().getItemCount() == 0 && isValidListType(baseFrag)) {
            baseFrag.getBuzzListGui().getBuzzListGuiBuzzList().displayEmptyView();
        } else if (isEmptyData) {
            baseFrag.getBuzzListGui().getBuzzListGuiBuzzList();
        }

        baseFrag.onRefreshCompleted();
    }

    /**
     * Only these three list types switch to the empty view when nothing is loaded; any other type
     * gets no empty view.
     */
    private boolean isValidListType(BaseBuzzListFragment baseFrag) {
        return baseFrag.getListType() == BaseBuzzListFragment.ListType.FRIENDS
                || baseFrag.getListType() == BaseBuzzListFragment.ListType.FAVORITES
                || baseFrag.getListType() == BaseBuzzListFragment.ListType.USER;
    }

    /**
     * @return True: Need to check data is empty, False: needn't
     */
    private boolean filterBuzzListResponseResult(final List<BuzzListItem> listBuzzes, final BaseBuzzListFragment baseFrag) {
        boolean isNeedCheckEmpty = false;

        if (listBuzzes != null) {
            FragmentActivity context = baseFrag.getActivity();
            List<BuzzListItem> listBuzzFiltered = new ArrayList<BuzzListItem>();
            int size = listBuzzes.size();
            // Walks from the last index down, so remove(i) only shifts items that were already
            // visited and none is skipped.
            int i = size - 1;
            while (i >= 0) {
                BuzzListItem item = listBuzzes.get(i);
                String itemBuzzId = item.getBuzzId();

                boolean isRemoveItem = false;
                // Filter TH1: Remove item if it's added before.
                // Filter TH2: Remove item in blocked users list.
                for (BuzzListItem itemFiltered : listBuzzFiltered) {
                    // Of two buzzes with the same id in one page, the later one survives: for [A,
                    // B, A], index 2 is kept first, so index 0 is then removed.
                    if (itemFiltered.getBuzzId().equals(itemBuzzId)) {
                        listBuzzes.remove(i);
                        isRemoveItem = true;
                        isNeedCheckEmpty = isNeedCheckEmpty || isRemoveItem;
                        break;
                    }
                }

                if (!isRemoveItem) {
                    // A buzz already in the adapter counts as a duplicate across pages and is
                    // dropped the same way as a blocked user's buzz.
                    if (Utility.isBlockedWithUser(context, item.getUserId())
                            || baseFrag.getBuzzListAdapter().contains(itemBuzzId)) {
                        //Remove item blocked users and have duplicate
                        listBuzzes.remove(i);
                        isRemoveItem = true;
                        isNeedCheckEmpty = isNeedCheckEmpty || isRemoveItem;

                    } else {
                        //Filter comments of Buzz
                        isNeedCheckEmpty |= filterBuzzComments(item, baseFrag);
                        // Only kept buzzes have their comments filtered and join the seen list
                        // used for the duplicate check above.
                        listBuzzFiltered.add(item);
                    }
                }
                i--;
            }
        }

        // True when any buzz was removed or any comment stripped.
        return isNeedCheckEmpty;
    }

    private boolean filterBuzzComments(final BuzzListItem buzz, final BaseBuzzListFragment baseFrag) {
        boolean isRemoveComment = false;
        ArrayList<BuzzListCommentItem> listComments = buzz.getCommentList();

        if (listComments != null) {
            FragmentActivity context = baseFrag.getActivity();

            //Filter blocked people comments
            int size = listComments.size();
            // Same backward walk as for buzzes; each removed comment lowers the buzz's count by
            // one, so a count of 5 with 2 blocked commenters becomes 3.
            int j = size - 1;
            while (j >= 0) {
                BuzzListCommentItem itemComment = listComments.get(j);
                if (Utility.isBlockedWithUser(context, itemComment.user_id)) {
                    listComments.remove(j);
                    buzz.setCommentNumber(buzz.getCommentNumber() - 1);
                    isRemoveComment = true;
                }
                j--;
            }
        }
        // True when at least one comment was dropped from this buzz.
        return isRemoveComment;
    }

}
