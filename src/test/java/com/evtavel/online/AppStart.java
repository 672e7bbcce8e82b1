/*
 * Builds MainActivity under Robolectric. If it starts another screen at once, that screen is built
 * from the captured intent and becomes the one reported. After about a second of main-looper
 * idling, the text of every visible view on that screen, and of any open dialog, is printed
 * depth-first.
 */
package com.evtavel.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavel.online.UI.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app (application and launcher) and prints what the screen that opens shows. */
public class AppStart extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted();
        // Only the first intent MainActivity started is followed; screens started by that second
        // screen are not.
        if (next != null) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
        // The deadline is fixed before the loop; waitFor idles the main looper until wall time
        // passes it, so asynchronous replies can update the views.
        long t = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > t);
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = lastDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * A view that is GONE or INVISIBLE is skipped together with its whole subtree. Empty
     * TextViews, which include buttons and edit fields, print nothing.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
