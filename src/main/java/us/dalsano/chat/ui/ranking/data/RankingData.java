/*
 * Builds the fixed ladder of nine ranks, from Beginner to Legend, and answers lookups against it.
 * Each lookup calls getListRank, which creates new models on every call, so a caller that changes
 * a returned model does not affect later lookups. Entries are kept in ascending order of point
 * threshold, and each entry's upper bound equals the next entry's lower bound, so the ranges chain
 * without gaps.
 */
package us.dalsano.chat.ui.ranking.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;

public class RankingData {

    /**
     * Entries are added in rank order, and isShowTextRank depends on that order by index. Legend's
     * pointNextRank of 0 and next-rank text MAX mark the top rank, which has nothing above it.
     */
    public static List<RankingModel> getListRank() {
        List<RankingModel> lstRanks = new ArrayList<>();

        // Shared width and height for most rank icons; Black Diamond uses 42 by 42 and Legend uses
        // 50 by 40 instead.
        int iconSize = 38;
        // Beginner passes 0 for the frame, rank-up icon and rank-up text, so it has none of these
        // resources; its range runs from 0 to 100 points.
        lstRanks.add(new RankingModel(R.drawable.ic_rank_beginner, 0, 0,
                R.drawable.bg_regular, R.string.beginner,
                "Beginner", 0, 100, 0, "Regular",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_regular, 0, R.drawable.rank_up_regular,
                R.drawable.bg_regular, R.string.regular,
                "Regular", 100, 50000, R.string.rank_up_beginner_regular, "Bronze",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_bronze, R.drawable.frame_bronze, R.drawable.rank_up_bronze,
                R.drawable.bg_bronze, R.string.bronze,
                "Bronze", 50000, 200000, R.string.rank_up_regular_bronze, "Silver",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_silver, R.drawable.frame_silver, R.drawable.rank_up_silver,
                R.drawable.bg_silver, R.string.silver,
                "Silver", 200000, 500000, R.string.rank_up_bronze_silver, "Gold",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_gold, R.drawable.frame_gold, R.drawable.rank_up_gold,
                R.drawable.bg_gold, R.string.gold,
                "Gold", 500000, 1000000, R.string.rank_up_silver_gold, "Platinum",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_platinum, R.drawable.frame_platinum, R.drawable.rank_up_platinum,
                R.drawable.bg_platinum, R.string.platinum,
                "Platinum", 1000000, 5000000, R.string.rank_up_gold_platinum, "Diamond",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_diamond, R.drawable.frame_diamond, R.drawable.rank_up_diamond,
                R.drawable.bg_diamond, R.string.diamond,
                "Diamond", 5000000, 10000000, R.string.rank_up_platinum_diamond, "Black Diamond",
                new Pair<>(iconSize, iconSize)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_black_diamond, R.drawable.frame_black_diamond, R.drawable.rank_up_black_diamond,
                R.drawable.bg_black_diamond, R.string.black_diamond,
                "Black Diamond", 10000000, 30000000, R.string.rank_up_diamond_black_diamond, "Legend",
                new Pair<>(42, 42)));
        lstRanks.add(new RankingModel(R.drawable.ic_rank_legend, R.drawable.frame_legend, R.drawable.rank_up_legend,
                R.drawable.bg_legend, R.string.legend,
                "Legend", 30000000, 0, R.string.rank_up_black_diamond_legend, "MAX",
                new Pair<>(50, 40)));
        return lstRanks;
    }

    /**
     * Underscores in the query become spaces and case is ignored, so black_diamond matches Black
     * Diamond. Returns null when no rank matches, and a null name throws NullPointerException at
     * the replace call.
     */
    public static RankingModel findRankByName(String name) {
        List<RankingModel> lstRanks = getListRank();
        return lstRanks.stream().filter(element -> element.getName().equalsIgnoreCase(name.replace("_", " "))).findFirst().orElse(null);
    }

    /**
     * True only when the name matches one of the first two entries, Beginner or Regular, ignoring
     * case. Underscores are not converted here, and a null name gives false.
     */
    public static boolean isShowTextRank(String rankName) {
        List<RankingModel> lstRanks = getListRank();
        for (int i = 0; i < 2; i++) {
            if (lstRanks.get(i).getName().equalsIgnoreCase(rankName)) return true;
        }
        return false;
    }
}
