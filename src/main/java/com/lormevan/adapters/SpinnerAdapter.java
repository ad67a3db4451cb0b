/*
 * Shows GenericTO items in a spinner, appending the display count in parentheses when there is one
 * and letting each item decide whether it can be picked.
 */
package com.lormevan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormevan.data.GenericTO;

import java.util.List;

public class SpinnerAdapter<T> extends ArrayAdapter {

    public SpinnerAdapter(final Context context, final int resource, final List objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        TextView view = (TextView) super.getView(position, convertView, parent);

        GenericTO item = (GenericTO) getItem(position);
        String display = item.getDisplay();

        // For example "Sedan" with count "12" shows as "Sedan (12)", and an empty count shows just
        // "Sedan"; the resource must be a TextView for the cast above.
        view.setText(!item.getDisplayCount().isEmpty() ? (display + " (" + item.getDisplayCount() + ")") : display);

        return view;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // super.getView is called here, so the drop-down uses the same resource as the closed
        // spinner, not a separate drop-down resource.
        TextView view = (TextView) super.getView(position, convertView, parent);

        GenericTO item = (GenericTO) getItem(position);
        String display = item.getDisplay();

        view.setText(!item.getDisplayCount().isEmpty() ? (display + " (" + item.getDisplayCount() + ")") : display);

        return view;
    }

    @Override
    public boolean isEnabled(final int position) {

        GenericTO item = (GenericTO) getItem(position);

        // Items reporting false are still listed but cannot be selected in the drop-down.
        return item.isEnabled();
    }
}
