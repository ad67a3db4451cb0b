/*
 * Spinner that can change its selection with its item-selected listener detached. The current
 * listener is saved and set to null, setSelection runs with the given position and animate flag,
 * and then the same listener is put back. The one-argument form animates by default.
 */
package com.lormevan.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerExt extends Spinner{

    public SpinnerExt(Context context) {
        super(context);
    }
    public SpinnerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionIgnoreListener(int position) {
        setSelectionIgnoreListener(position, true);
    }

    public void setSelectionIgnoreListener(int position, boolean animate) {
        AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
        setOnItemSelectedListener(null);
        setSelection(position, animate);
        setOnItemSelectedListener(onItemSelectedListener);
    }
}
