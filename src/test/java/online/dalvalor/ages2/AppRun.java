/*
 * Walks through the app's screens without a device. MainActivity is built and set up, then its
 * screen and drawer are printed. After that, each activity the current screen started is built
 * from its own intent and printed in turn. print writes the activity's class name and title, then
 * hands the window's decor view to printTexts, which walks the view tree depth-first.
 */
package online.dalvalor.ages2;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric hosts MainActivity as a phone would launch it, and each screen
 * that comes up is printed (title, then the texts of the visible views). Run by the README's start
 * command; surefire's default run leaves it out (its name ends in neither Test nor Tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        Menu menu = main.navMenu;
        System.out.println("  drawer:");
        // The drawer's header view is printed before the menu items, at a deeper indent, and
        // disabled items get a marker after their title.
        printTexts(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0), "    ");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("    " + item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
        }
        // Only the first activity each screen started is followed, and the walk ends at the first
        // screen that starts nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null) {
            // getIntentClass gives a Class<?>, and this unchecked cast lets buildActivity accept
            // it as an Activity class.
            @SuppressWarnings("unchecked")
            Class<Activity> screenClass = (Class<Activity>) shadowOf(next).getIntentClass();
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
            print(screen);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    static void printTexts(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested before TextView because an EditText is also a TextView. An editable
        // field prints its text, or its hint when empty, in square brackets.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[" + (field.length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
