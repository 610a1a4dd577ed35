/*
 * Wraps a RecyclerView in a pull-to-refresh container and swaps it for an optional placeholder
 * when the adapter has no items. XML attributes are read once, in the two-argument constructor.
 * They choose a linear or grid layout, the grid span and spacing, the placeholder's text and
 * image, and whether a button that posts a home event is shown. After setAdapter, an adapter
 * observer keeps the list and placeholder visibility in step with the item count. The pull gesture
 * is forwarded to the one listener set through addOnRefreshListener.
 */
package us.dalsano.chat.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import us.dalsano.chat.R;
import us.dalsano.chat.event.HomeEvent;

public class RecyclerSwipeRefreshView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener{
    private Drawable imageEmpty;
    private String textEmpty;
    private boolean discoverUser;
    private RecyclerView recyclerView;
    private boolean isGridLayout;
    private int gridSpan;
    private float gridSpace;
    private OnRefreshListener onRefreshListener;

    /**
     * Shows the list only when the adapter has items. Only full changes, insertions and removals
     * re-run the check; item updates and moves leave visibility as it is, since they cannot change
     * the count.
     */
    private RecyclerView.AdapterDataObserver emptyObserver
            = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                recyclerView.setVisibility(adapter.getItemCount() == 0 ? GONE : VISIBLE);

            // The placeholder is looked up by id among this view's descendants; when no such view
            // is found, only the list's visibility is updated.
            View emptyView = findViewById(R.id.v_empty_view);
            if (emptyView != null ) {
                // A missing adapter counts as empty, so the placeholder shows.
                if (adapter == null || adapter.getItemCount() == 0)
                    emptyView.setVisibility(VISIBLE);
                else
                    emptyView.setVisibility(GONE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    /**
     * Skips initAttr, so every attribute field keeps its Java default: no empty text (so no
     * placeholder is added), a linear layout, a null image and a grid span of 0.
     */
    public RecyclerSwipeRefreshView(Context context) {
        super(context);
        initRecyclerView(context);
    }

    public RecyclerSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initRecyclerView, which uses the grid flag, span, image
        // and empty text to build the children.
        initAttr(context, attrs);
        initRecyclerView(context);
    }

    @Override
    public void onRefresh() {
        if(onRefreshListener != null) onRefreshListener.onRefresh();
    }

    private void initAttr(Context context, AttributeSet attrs){
        imageEmpty = new ColorDrawable(Color.TRANSPARENT);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.EmptyViewAttr);
        // Values are read by position in the EmptyViewAttr array: 0 the discover flag, 1 the
        // image, 2 the text, 3 the grid flag, 4 the spacing and 5 the span. Each falls back to the
        // default given in its call when unset.
        textEmpty = styledAttributes.getString(2);
        discoverUser = styledAttributes.getBoolean(0, false);
        Drawable drawable = styledAttributes.getDrawable(1);
        isGridLayout = styledAttributes.getBoolean(3, false);
        gridSpan  = styledAttributes.getInteger(5, 2);
        gridSpace = styledAttributes.getDimension(4, getResources().getDimension(R.dimen.space_grid));
        if(drawable != null){
            imageEmpty = drawable;
        }
        // The TypedArray must be returned once all values are read.
        styledAttributes.recycle();
    }

    private void initRecyclerView(Context context){
        setOnRefreshListener(this);
        setColorSchemeColors(getResources().getColor(R.color.base_color));

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(context);
        // The grid replaces the linear default; with a span of 3, items sit three per row.
        if(isGridLayout){
            layoutManager =  new GridLayoutManager(context, gridSpan);
        }
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.setGravity(Gravity.CENTER);
        // Inflated with this view as parent only to get layout parameters; it is attached later to
        // the RelativeLayout, and only if a text was given.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_connection_common_empty, this, false);
        final TextView itemListConnectionCommonEmptyTxt =  emptyView.findViewById(R.id.item_list_connection_common_empty_txt);
        itemListConnectionCommonEmptyTxt.setText(textEmpty);
        ImageView img =  emptyView.findViewById(R.id.item_list_connection_common_image);
        img.setImageDrawable(imageEmpty);

        TextView discoverTxt = (TextView) emptyView.findViewById(R.id.btn_discover);
        // When the flag is off, the button's visibility is left as the layout defines it.
        if (discoverUser) {
            discoverTxt.setVisibility(View.VISIBLE);
            discoverTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted on the default EventBus, so any subscriber to HomeEvent can react;
                    // this view does not handle the event itself.
                    EventBus.getDefault().post(HomeEvent.onBackHomeEvent());
                }
            });
        }

        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.recycle_view);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        recyclerView.setVerticalScrollBarEnabled(true);
        if (isGridLayout) {
            // The float spacing is truncated to whole pixels, so 12.7 becomes 12.
            recyclerView.addItemDecoration(new SpacesItemDecoration((int)gridSpace));
        }
        if (textEmpty != null) {
            relativeLayout.addView(emptyView);
        }

        // Added after the placeholder, so both fill the same space and the list is drawn above it.
        relativeLayout.addView(recyclerView);
        addView(relativeLayout);
    }

    /**
     * The adapter must not be null, since the observer is registered on it. The immediate
     * onChanged call applies visibility for the items already present, because the observer only
     * reacts to later changes.
     */
    public void setAdapter(RecyclerView.Adapter adapter){
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(emptyObserver);
        emptyObserver.onChanged();
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and null stops forwarding.
     */
    public void addOnRefreshListener(OnRefreshListener listener){
        onRefreshListener = listener;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener){
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * This is 2 unless set by attribute, and 0 for a view built without attributes.
     */
    public int getGridSpan(){
        return gridSpan;
    }

}
