/*
 * Callback interface whose one method receives a View and int position.
 */
package com.lormevan.custom_listeners;

import android.view.View;

public interface RecyclerItemClickListener {

    public void onClick(View view, int position);

}
