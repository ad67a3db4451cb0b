package com.lormevan.extended;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager with No Predictive Animations. The quick-search lists are refilled while
 * shown, and predictive animations then fail with "Inconsistency detected". A plain layout pass
 * between the refill and the adapter's notify can fail the same way: it is logged and skipped,
 * and the notifyDataSetChanged that follows lays the grid out again.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.d("Custom", "NpaGridLayoutManager: layout skipped, list refilled: " + e.getMessage());
        }
    }
}
