/*
 * Shared group-collapse listener that ignores every collapse, for lists that need a listener but
 * no reaction to it.
 */
package app.astro;

import android.widget.ExpandableListView;

// Singleton instance
public final class EmptyGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public static final EmptyGroupCollapseListener INSTANCE = new EmptyGroupCollapseListener();

    @Override
    public void onGroupCollapse(int groupPosition) {
    }
}
