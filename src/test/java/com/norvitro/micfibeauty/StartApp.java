/*
 * Finds the launch intent through the package manager and loads the class it names reflectively.
 * It then starts that class with the same intent, lets the main looper run for about two seconds,
 * and prints the visible view tree and the options menu to standard output.
 */
package com.norvitro.micfibeauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: resolves the launcher activity from the manifest's MAIN/LAUNCHER intent,
 * starts it in Robolectric as the launcher would, and prints what its first screen shows. The
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Has no assertions; it passes unless starting the screen throws.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher component is not an Activity subclass.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // The first screen fills its list once its thumbnails are made off the main thread.
        for (int i = 0; i < 100; i++) {
            // The loop runs 100 rounds of 20 ms each, about two seconds, and idles the looper
            // after every sleep so results posted from other threads run; unlike startList, it
            // never stops early.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Started " + screen.getSimpleName() + ", which shows:");
        print(activity.getWindow().getDecorView(), "  ");
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The menu is null when the screen creates no options menu, so the null check also ends
        // the loop.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  menu item: " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view, String indent) {
        // A view that is hidden or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked first because it is also a TextView; a field prints its text
        // followed by its hint in parentheses.
        if (view instanceof EditText) {
            System.out.println(indent + "field: " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            // The count comes from the adapter, but only the rows currently laid out as children
            // get printed below it.
            System.out.println(indent + "list of " + ((AdapterView<?>) view).getCount() + " rows:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Rows of a list are indented four more spaces; other containers keep their
                // parent's indent, so nesting shows only under lists.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof AdapterView ? "    " : ""));
            }
        }
    }
}
