package com.belmeno.lcrcom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app here: the launcher activity from the manifest, under Robolectric, against the
 * stub backend, and prints what its screen shows. Kept out of the default test run (its name does
 * not end in Test); the README says how to run it.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Activity activity = launch();
        System.out.println("backend: " + System.getProperty("lcrcom.backend"));
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            String line = indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += " text=\"" + text.getText() + "\"";
                if (text.getHint() != null) {
                    line += " hint=\"" + text.getHint() + "\"";
                }
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
