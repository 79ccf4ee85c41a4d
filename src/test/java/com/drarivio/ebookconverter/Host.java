package com.drarivio.ebookconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the device does for the app in tests: files on its storage, a picker's answer to a request
 * the app made, and running the service the app started.
 */
class Host {

    /**
     * The device's storage, mounted. Each test gets a new storage folder, while FileProvider keeps
     * the folders it resolved for the whole process, so that cache starts empty.
     */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    static File write(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** Answers the activity's last request for a result with data. */
    static void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Adds files through the menu's file browser, as if they were ticked there. */
    static void addFiles(MainActivity activity, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        shadowOf(activity).clickMenuItem(R.id.action_add_files);
        answer(activity, new Intent().putStringArrayListExtra("list_files", paths));
    }

    /** Runs the service that the app started last, as the system would, and delivers its broadcasts. */
    static void runService(ConverterApp app) {
        Intent started = shadowOf(app).getNextStartedService();
        ConvertIntentService service = Robolectric.buildIntentService(ConvertIntentService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
