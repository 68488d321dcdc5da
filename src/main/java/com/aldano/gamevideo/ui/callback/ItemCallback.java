/*
 * Callback that reports an action on a list item, with its position and adapter.
 */
package com.aldano.gamevideo.ui.callback;

import android.widget.BaseAdapter;

public interface ItemCallback {
    void onItemAction(Object item, int position, BaseAdapter adapter);
}
