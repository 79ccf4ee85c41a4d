package com.drarivio.ebookconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's start on this machine (start.sh runs it; the test command leaves it out): Robolectric
 * hosts MainActivity as a device would and prints its pages. The files named by -Dfiles are queued
 * through the file browser and converted with the Convert button; the results are copied to
 * target/converted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) activity.getApplicationContext();
        print(app);
        String files = System.getProperty("files", "");
        if (files.isEmpty()) return;
        String[] names = files.split(",");
        File[] queued = new File[names.length];
        for (int i = 0; i < names.length; i++) queued[i] = new File(names[i]);
        Host.addFiles(activity, queued);
        print(app);
        activity.findViewById(R.id.convert).performClick();
        Host.runService(app);
        print(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The device's storage goes with the run, so the results are kept in target/converted.
        File kept = new File("target/converted");
        kept.mkdirs();
        for (Model m : app.getList_result())
            if (m.isSuccessConvert())
                Files.copy(new File(m.getResult_fullname()).toPath(), new File(kept, m.getResult_name()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void print(ConverterApp app) {
        System.out.println("== Settings");
        print(app.getMain().getView(), "  ");
        System.out.println("== Files");
        print(app.getFiles().getView(), "  ");
        System.out.println("== Results");
        print(app.getResult().getView(), "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                print(list.getAdapter().getView(i, null, list), indent + "- ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
