/*
 * Callbacks for a tapped ranking item and for previous/next day navigation.
 */
package us.dalsano.chat.ui.ranking;

import us.dalsano.chat.entity.Ranking;

public interface IClickItemRankingListener {
    void onClickItemRanking(Ranking item);

    void onClickPrevNextRanking(String day);
}
