package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    private StandIn server;
    private MainActivity activity;
    private ConverterApp app;

    @Before
    public void setUp() throws Exception {
        server = new StandIn(RuntimeEnvironment.getApplication().getString(R.string.script));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (ConverterApp) activity.getApplicationContext();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void convert() {
        activity.findViewById(R.id.convert).performClick();
        Host.runService(app);
    }

    @Test
    public void twoTextFilesBecomePdfs() throws Exception {
        File a = Host.write("a.txt", "first line\nsecond line".getBytes());
        File b = Host.write("b.txt", "other".getBytes());
        Host.addFiles(activity, a, b);
        convert();
        File dest = new File(app.getSdestDir());
        assertTrue(new File(dest, "a.pdf").exists());
        assertTrue(new String(Files.readAllBytes(new File(dest, "a.pdf").toPath())).contains("(second line) Tj"));
        assertTrue(new File(dest, "b.pdf").exists());
        assertEquals(2, app.GetCountFiles());
        System.out.println(server.uploads(2));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println(shadowOf(nm).getAllNotifications().get(0).extras);
        System.out.println(FirebaseDatabase.getInstance().getReference().child("127/com_drarivio_doctopdfconverterpro/success").getValue());
    }
}
