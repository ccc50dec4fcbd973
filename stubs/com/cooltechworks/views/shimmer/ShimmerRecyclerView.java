// Stand-in for ShimmerRecyclerView: a RecyclerView that shows a few grey placeholder rows in place
// of its adapter between showShimmerAdapter and hideShimmerAdapter (no shimmer animation).
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShimmerRecyclerView extends RecyclerView {

    private static final int PLACEHOLDER_ROWS = 5;

    private Adapter realAdapter;
    private boolean shimmering;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While the placeholders show, the adapter is kept and set when they are hidden.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        realAdapter = adapter;
        if (!shimmering) {
            super.setAdapter(adapter);
        }
    }

    public void showShimmerAdapter() {
        shimmering = true;
        super.setAdapter(new PlaceholderAdapter());
    }

    /** A list that already shows its adapter keeps it, and with it its scroll position. */
    public void hideShimmerAdapter() {
        shimmering = false;
        if (getAdapter() != realAdapter) {
            super.setAdapter(realAdapter);
        }
    }

    private static class PlaceholderAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            int margin = (int) (16 * density);
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (72 * density)));
            View bar = new View(parent.getContext());
            bar.setBackgroundColor(Color.LTGRAY);
            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            barParams.setMargins(margin, margin, margin, margin);
            row.addView(bar, barParams);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
