/*
 * Checks how MyRankingAdapter marks the viewer's current rank. It is given ranks ordered by the
 * points each one needs, plus the viewer's point total. Rows are created and bound by hand, and
 * the bound views are read back. The row whose threshold the total has reached, with the next
 * threshold still above it, is expected to have white point text and an icon sized from that
 * rank's pair.
 */
package us.dalsano.chat.ui.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.ranking.data.RankingModel;

/** My ranking: the rank whose point range holds the viewer's points is the highlighted one. */
@RunWith(RobolectricTestRunner.class)
public class MyRankingAdapterTest {

    /**
     * Only the required points differ between the ranks. Every other argument is a fixed value,
     * and the pair's first value becomes the icon's width in dp, as checked at the end of the
     * test.
     */
    private static RankingModel rank(int pointRequire) {
        return new RankingModel(R.drawable.bg_rank_lock, 0, 0, 0, R.string.app_name, "", pointRequire, 0, 0, "",
                new Pair<>(38, 38));
    }

    @Test
    public void theRankHoldingThePointsIsHighlightedWithItsIconSized() {
        Context context = RuntimeEnvironment.getApplication();
        // With 150 points the viewer is past the 100 threshold but short of 500, so row 1 is the
        // current rank.
        MyRankingAdapter adapter = new MyRankingAdapter(Arrays.asList(rank(0), rank(100), rank(500)), 150);
        FrameLayout parent = new FrameLayout(context);
        MyRankingAdapter.ViewholderMyRanking[] rows = new MyRankingAdapter.ViewholderMyRanking[3];
        // Each row is created and bound by hand, the way a RecyclerView would do it, because no
        // RecyclerView is laid out here. Each row gets its own holder so its views can be checked
        // afterwards.
        for (int i = 0; i < 3; i++) {
            rows[i] = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(rows[i], i);
        }

        TextView current = rows[1].itemView.findViewById(R.id.tv_point);
        assertEquals("100 pts", current.getText().toString());
        assertEquals(Color.WHITE, current.getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) rows[2].itemView.findViewById(R.id.tv_point)).getCurrentTextColor());
        // A rank that needs zero points shows no point text at all.
        assertEquals("", ((TextView) rows[0].itemView.findViewById(R.id.tv_point)).getText().toString());
        // The size is given in dp and converted with the display density, then truncated to an
        // int. For example, 38 dp at density 1.5 gives 57 px.
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (38 * density), rows[1].itemView.findViewById(R.id.img_ranking_icon).getLayoutParams().width);
    }
}
