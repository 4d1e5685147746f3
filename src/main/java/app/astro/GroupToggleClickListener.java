/*
 * Shared group-click listener that toggles the clicked group itself and returns true, so
 * ExpandableListView skips its own toggle, which would otherwise undo this one.
 */
package app.astro;

import android.view.View;
import android.widget.ExpandableListView;

// Singleton instance
public final class GroupToggleClickListener implements ExpandableListView.OnGroupClickListener {

    public static final GroupToggleClickListener INSTANCE =new GroupToggleClickListener();

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                                   int groupPosition, long id){
        // We expand/collapse manually, so return true and the default handling won't happen
        if (!parent.isGroupExpanded(groupPosition)) {
            parent.expandGroup(groupPosition);
        } else {
            parent.collapseGroup(groupPosition);
        }
        // Selecting the group brings it into view after it opens or closes.
        parent.setSelectedGroup(groupPosition);
        return true;
    }
}
