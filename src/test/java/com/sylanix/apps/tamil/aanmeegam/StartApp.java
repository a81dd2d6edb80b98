/*
 * Starts the app the way the Android launcher does and prints the text shown on its first home
 * page. It asks the package manager for the app's MAIN/LAUNCHER activity, builds and resumes that
 * class with the launch intent, and idles the main looper so posted work finishes. It then walks
 * the first child of the view flipper and prints every TextView's text, depth-first and in child
 * order.
 */
package com.sylanix.apps.tamil.aanmeegam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, as Android does from the launcher, and prints what
 * the home page shows. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is used. get(0) throws if the app declares no launcher
        // activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The class is looked up by the resolved name, and asSubclass fails unless it is an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        print(((ViewGroup) activity.findViewById(R.id.view_flipper)).getChildAt(0));
    }

    /**
     * Recurses through ViewGroup children in index order. Views that are neither a TextView nor a
     * ViewGroup print nothing.
     */
    private void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
