/*
 * Expand listener that keeps at most one group of activity.expandableList open, using
 * activity.expandedGroup to remember which one is open.
 */
package app.astro;

import android.widget.ExpandableListView;

import online.dalvalor.ages2.MainActivity;

// keeps only one group expanded at a time
public final class SingleExpandListener implements ExpandableListView.OnGroupExpandListener {
        public SingleExpandListener(MainActivity activity) {
            this.activity = activity;
        }
        public final MainActivity activity;
        @Override
        public void onGroupExpand(int groupPosition) {
                this.activity.expandableList.setSelectedGroup(groupPosition);
                // An expandedGroup of -1 skips the collapse; expanding group 3 while group 1 is
                // open collapses 1 and records 3.
                if (this.activity.expandedGroup != -1 && groupPosition != this.activity.expandedGroup) {
                        this.activity.expandableList.collapseGroup(this.activity.expandedGroup);
                }
                this.activity.expandedGroup = groupPosition;
        }
}
