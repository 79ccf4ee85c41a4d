/*
 * Runs the whole conversion path under Robolectric. Each test mounts storage, starts MainActivity,
 * queues files through Host's file-browser answer, clicks Convert and runs the started
 * ConvertIntentService by hand. The checks then read the files in the destination folder, the rows
 * of the results page, the first notification, the per-category counts under LOG in
 * FirebaseDatabase, and the uploads the server object received. The server is started for the
 * script named by R.string.script and stopped after each test.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    /**
     * Prefix of the database paths whose child lists hold the logged events for each category,
     * such as "success" or "error".
     */
    private static final String LOG = "127/com_drarivio_doctopdfconverterpro/";
    private StandIn server;
    private MainActivity activity;
    private ConverterApp app;

    @Before
    public void setUp() throws Exception {
        Host.mountStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (ConverterApp) activity.getApplicationContext();
        // The server answers only the script name it is built with; unknownScriptIsLoggedAsError
        // swaps it for one built with another name.
        server = new StandIn(app.getString(R.string.script));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The click only starts the service, so runService is needed to run it and to deliver its
     * broadcasts to the pages.
     */
    private void convert() {
        activity.findViewById(R.id.convert).performClick();
        Host.runService(app);
    }

    /** The text of each row of the results page. */
    private List<String> results() {
        // Builds each row through the adapter and reads its R.id.output text. The loop stops at
        // once while the adapter is still null.
        ListView list = app.getResult().getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.output)).getText().toString());
        return rows;
    }

    private String notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification only, which is the summary line the tests compare.
        return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @SuppressWarnings("unchecked")
    private static int logged(String category) {
        // The tests compare counts taken before and after a conversion, so entries left by earlier
        // runs do not matter.
        Object node = FirebaseDatabase.getInstance().getReference().child(LOG + category).getValue();
        return ((Collection<String>) node).size();
    }

    @Test
    public void twoTextFilesBecomePdfsInTheDestination() throws Exception {
        File a = Host.write("a.txt", "first line\nsecond line".getBytes());
        File b = Host.write("b.txt", "other".getBytes());
        int before = logged("success");
        Host.addFiles(activity, a, b);
        convert();

        File dest = new File(app.getSdestDir());
        String pdf = new String(Files.readAllBytes(new File(dest, "a.pdf").toPath()));
        // A result must be a real PDF whose text operators hold the second line of the source, not
        // only an existing file.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(second line) Tj"));
        assertTrue(new File(dest, "b.pdf").exists());
        assertEquals(Arrays.asList("Result: " + new File(dest, "a.pdf"), "Result: " + new File(dest, "b.pdf")), results());
        assertEquals("Converted 2 of 2 files", notification());
        assertEquals(before + 2, logged("success"));
        // After a conversion the queue is emptied and the files list has no adapter, while the
        // conversion count records the 2 files.
        assertEquals(2, app.GetCountFiles());
        assertEquals(0, app.getListFiles().size());
        assertEquals(null, ((ListView) app.getFiles().getView().findViewById(android.R.id.list)).getAdapter());

        Host.addFiles(activity, a);
        convert();
        // a.pdf already exists, so converting a.txt again produces a1.pdf.
        assertTrue(new File(dest, "a1.pdf").exists());
    }

    @Test
    public void secondBatchInTheSameServiceConvertsOnlyItsFiles() throws Exception {
        Host.addFiles(activity, Host.write("a.txt", "a".getBytes()));
        activity.findViewById(R.id.convert).performClick();
        Intent first = shadowOf(app).getNextStartedService();
        // One service instance handles both intents, as the system would reuse it, to show that
        // the second batch does not carry files from the first.
        ConvertIntentService service = Robolectric.buildIntentService(ConvertIntentService.class, first).create().get();
        service.onHandleIntent(first);
        Host.addFiles(activity, Host.write("b.txt", "b".getBytes()));
        activity.findViewById(R.id.convert).performClick();
        service.onHandleIntent(shadowOf(app).getNextStartedService());

        File dest = new File(app.getSdestDir());
        assertTrue(new File(dest, "b.pdf").exists());
        assertFalse(new File(dest, "a1.pdf").exists());
    }

    @Test
    public void pageRangeIsSentOnlyWhenTicked() throws Exception {
        File a = Host.write("a.txt", "text".getBytes());
        activity.findViewById(R.id.CheckPageRange).performClick();
        EditText range = activity.findViewById(R.id.TextPageRange);
        assertTrue(range.isEnabled());
        range.setText("1-2");
        Host.addFiles(activity, a);
        convert();
        // The upload of the first conversion carries the range typed while the box was ticked.
        assertTrue(server.uploads(1).get(0).contains(" page_range=1-2"));

        activity.findViewById(R.id.CheckPageRange).performClick();
        assertFalse(range.isEnabled());
        Host.addFiles(activity, a);
        convert();
        // Index 1 is the upload from the second conversion, made after unticking, and it has no
        // page_range field at all.
        assertFalse(server.uploads(2).get(1).contains("page_range"));
    }

    @Test
    public void pickedDocumentIsConverted() throws Exception {
        File a = Host.write("picked.txt", "from the picker".getBytes());
        shadowOf(activity).clickMenuItem(R.id.action_add_files_system);
        Intent picked = new Intent();
        // The picker's answer is a content URI in ClipData, so the file takes the ClipData branch
        // of onActivityResult instead of the file browser's path list.
        picked.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(app, "com.drarivio.doctopdfconverterpro.provider", a)));
        Host.answer(activity, picked);
        convert();
        assertTrue(new String(Files.readAllBytes(new File(app.getSdestDir(), "picked.pdf").toPath())).contains("(from the picker) Tj"));
    }

    @Test
    public void unreadableAndUnsupportedFilesFail() throws Exception {
        File empty = Host.write("empty.txt", new byte[0]);
        File gone = Host.write("gone.txt", "soon deleted".getBytes());
        File binary = Host.write("image.bin", new byte[]{1, 0, 2});
        int before = logged("not_support");
        Host.addFiles(activity, empty, gone, binary);
        gone.delete();
        convert();

        // The empty file and the deleted file fail before any upload, so only image.bin reaches
        // the server, and it is answered as not supported.
        List<String> uploads = server.uploads(1);
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("filedata=image.bin"));
        String notRead = app.getString(R.string.file_not_read);
        assertEquals(Arrays.asList(notRead, notRead, app.getString(R.string.not_support)), results());
        // Only the unsupported file is logged as not_support; the two unreadable files add nothing
        // to that category.
        assertEquals(before + 1, logged("not_support"));
    }

    @Test
    public void withTheServerStoppedEveryResultFails() throws Exception {
        // With nothing listening, each file fails with the no-connection text, and the
        // notification switches to the "Errors" form.
        server.stop();
        Host.addFiles(activity, Host.write("a.txt", "a".getBytes()), Host.write("b.txt", "b".getBytes()));
        convert();
        String none = app.getString(R.string.no_internet_conn);
        assertEquals(Arrays.asList(none, none), results());
        assertEquals("Errors: 2 of 2 files", notification());
        assertFalse(new File(app.getSdestDir(), "a.pdf").exists());
    }

    @Test
    public void resultTakesTheFirstFreeNumber() throws Exception {
        File dest = new File(app.getSdestDir());
        dest.mkdirs();
        // n.pdf and n1.pdf are both taken, so the result must go to n2.pdf. A length above 0 shows
        // the converted content was written there, not only an empty file created.
        new File(dest, "n.pdf").createNewFile();
        new File(dest, "n1.pdf").createNewFile();
        Host.addFiles(activity, Host.write("n.txt", "n".getBytes()));
        convert();
        assertTrue(new File(dest, "n2.pdf").length() > 0);
    }

    @Test
    public void unknownScriptIsLoggedAsError() throws Exception {
        server.stop();
        // A server that serves a different script name makes every conversion fail with the
        // contact-us text and an "error" log entry.
        server = new StandIn("other.php");
        int before = logged("error");
        Host.addFiles(activity, Host.write("a.txt", "a".getBytes()));
        convert();
        assertEquals(Arrays.asList(app.getString(R.string.error_converting_please_contact)), results());
        assertEquals(before + 1, logged("error"));
    }

    @Test
    public void icoSettingsBecomeBppAndSizes() throws Exception {
        // Calls uploadFile directly so the ICO rows can be checked as form fields. Row 0 is the
        // depth and rows 1 and 6 switch sizes 16 and 256. The defaults send bpp=32 with sizes 16
        // and 32; after setting 8, 0 and 1, the upload sends bpp=8 with sizes 32 and 256.
        ConvertIntentService service = Robolectric.buildIntentService(ConvertIntentService.class).create().get();
        Model m = new Model(Host.write("icon.txt", "x".getBytes()).getAbsolutePath());
        m.setOutput_format("ICO");
        String[][] sets = app.getImg().getSettings("ICO");
        ConverterHTTP http = new ConverterHTTP(app.getSdestDir(), app.getString(R.string.script));
        http.setService(service);
        http.uploadFile(m, sets);
        sets[0][1] = "8";
        sets[1][1] = "0";
        sets[6][1] = "1";
        http.uploadFile(m, sets);

        List<String> uploads = server.uploads(2);
        assertTrue(uploads.get(0), uploads.get(0).endsWith("filedata=icon.txt (1 bytes) bpp=32 sizes[]=16 sizes[]=32"));
        assertTrue(uploads.get(1), uploads.get(1).endsWith("filedata=icon.txt (1 bytes) bpp=8 sizes[]=32 sizes[]=256"));
    }
}
