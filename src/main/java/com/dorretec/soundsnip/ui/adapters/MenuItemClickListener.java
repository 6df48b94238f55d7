/*
 * Forwards popup menu clicks from a snip row's more-actions button to the adapter, along with the
 * anchor view whose tag holds that row's position.
 */
package com.dorretec.soundsnip.ui.adapters;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    private final SoundListAdapter adapter;
    private final View anchorView;

    private MenuItemClickListener(SoundListAdapter adapter, View anchorView) {
        this.adapter = adapter;
        this.anchorView = anchorView;
    }

    public static PopupMenu.OnMenuItemClickListener create(SoundListAdapter adapter, View anchorView) {
        return new MenuItemClickListener(adapter, anchorView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // True means the item was handled: delete or external player. Any other item gives false.
        return adapter.onPopupItemSelected(anchorView, menuItem);
    }
}
