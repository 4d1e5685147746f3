/*
 * Shared child-click listener that handles nothing, so ExpandableListView falls back to its
 * default child click handling.
 */
package app.astro;

import android.view.View;
import android.widget.ExpandableListView;

// Singleton instance
public final class EmptyChildClickListener implements ExpandableListView.OnChildClickListener {
    /**
     * One stateless instance serves every list.
     */
    public static final EmptyChildClickListener INSTANCE = new EmptyChildClickListener();

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id){
        // return false to allow normal click processing
        return false;
    }
}
