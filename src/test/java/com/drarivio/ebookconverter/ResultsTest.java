/*
 * Converts text files through the app against a separate server process and checks the Results
 * page: the row dialog's open, share and delete buttons, row order after a file vanishes, progress
 * on a recycled row, recovery of a broken download through the DownloadManager, and the feedback
 * offer. setUp keeps the activity controller so tests can pause and resume it, and starts the
 * server with the app's script string; tearDown stops it, so each test gets its own server.
 * convert writes the files, queues them, clicks Convert and runs the service through
 * Host.runService, after which the results are listed. Dialog buttons post their work to the main
 * looper, so idle() must run before toasts or started activities are checked.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private StandIn server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ConverterApp app;

    @Before
    public void setUp() throws Exception {
        Host.mountStorage();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = (ConverterApp) activity.getApplicationContext();
        // The StandIn constructor sets converter.www1 and converter.www2 to the host read from the
        // server's first output line, so it has to finish before any conversion starts.
        server = new StandIn(app.getString(R.string.script));
    }

    @After
    public void tearDown() throws Exception {
        // destroy and then waitFor, so the server process does not outlive the test.
        server.stop();
    }

    private void convert(String... names) throws Exception {
        File[] files = new File[names.length];
        // Each file holds "text of " plus its name, so no upload is empty.
        for (int i = 0; i < names.length; i++) files[i] = Host.write(names[i], ("text of " + names[i]).getBytes());
        Host.addFiles(activity, files);
        activity.findViewById(R.id.convert).performClick();
        Host.runService(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView resultsPage() {
        return app.getResult().getView().findViewById(android.R.id.list);
    }

    private String row(int position) {
        ListView list = resultsPage();
        // The row view is rebuilt from the adapter each time, so the text reflects the model's
        // current state.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.output)).getText().toString();
    }

    private AlertDialog tap(int position) {
        ListView list = resultsPage();
        // performItemClick runs the list's item listener with the built row, passing the position
        // as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void installViewer(String action, String scheme, String type) {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme or type leaves that part out of the filter; the mailto handler below has
        // no type.
        if (scheme != null) filter.addDataScheme(scheme);
        try {
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // With this filter registered, an intent with the matching action, category, scheme and
        // type resolves to the viewer, so the app sees a handler.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void resultDialogOpensSharesAndDeletes() throws Exception {
        convert("a.txt");
        File pdf = new File(app.getSdestDir(), "a.pdf");
        AlertDialog dialog = tap(0);
        assertEquals("Result: " + pdf, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With no viewer installed, the open button only shows the no_open_file toast.
        assertEquals(app.getString(R.string.no_open_file), ShadowToast.getTextOfLatestToast());

        installViewer(Intent.ACTION_VIEW, "content", "application/pdf");
        tap(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URI is the pdf path with the storage root and its slash cut off, under the
        // provider's external_files path.
        assertEquals("content://com.drarivio.doctopdfconverterpro.provider/external_files/"
                + pdf.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1), view.getData().toString());
        assertEquals("application/pdf", view.getType());
        // The read-grant flag lets the viewer open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tap(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + pdf, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        tap(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button deletes the file, and with no result left the page has no adapter at
        // all.
        assertFalse(pdf.exists());
        assertNull(resultsPage().getAdapter());
    }

    @Test
    public void tapOpensTheResultOfTheRowShown() throws Exception {
        convert("a.txt", "b.txt");
        // a.pdf was deleted elsewhere: the page drops its row, so b's row is the first.
        new File(app.getSdestDir(), "a.pdf").delete();
        // FileResult2Adapter rebuilds the page from the result list, leaving out results whose
        // file is gone.
        app.getResult().FileResult2Adapter();
        AlertDialog dialog = tap(0);
        // The dialog must name b.pdf, so a tap is resolved by the row shown, not by the position
        // in the full result list.
        assertEquals("Result: " + new File(app.getSdestDir(), "b.pdf"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void recycledRowShowsTheDownloadProgress() throws Exception {
        convert("a.txt");
        Model m = app.getList_result().get(0);
        m.setState_converter(Model.STATE.convert);
        ListView list = resultsPage();
        // The first row is built while the model is in the convert state.
        View row = list.getAdapter().getView(0, null, list);
        m.setState_converter(Model.STATE.download);
        m.setDownload_progress(40);
        // The same row is passed back as the convert view after the state becomes download at 40,
        // so a recycled row must switch its bar to determinate and show 40.
        ProgressBar bar = list.getAdapter().getView(0, row, list).findViewById(R.id.progressBar2);
        assertFalse(bar.isIndeterminate());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void brokenDownloadIsFetchedAgainByTheDownloadManager() throws Exception {
        convert("a.txt");
        // The download broke off: ConverterHTTP counted the conversion and flagged the download.
        Model m = app.getList_result().get(0);
        new File(m.getResult_fullname()).delete();
        m.setDownload_error(true);
        // A missing file flagged as a download error shows the file_not_download text instead of
        // the path.
        assertEquals(app.getString(R.string.file_not_download), row(0));

        // Tapping such a row queues a DownloadManager request instead of the result dialog.
        tap(0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last request is the one this tap just queued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1));
        File target = new File(app.getDownloadsDir(), "a.pdf");
        // The file is fetched into the app's downloads folder under the same name.
        assertEquals("file://" + target, request.getDestination().toString());
        assertEquals(app.getString(R.string.file_downloading), row(0));

        // The device's download manager fetches the file.
        byte[] bytes = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build()).execute().body().bytes();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
        // Running the service again picks up the downloaded file, and the row then shows its path.
        Host.runService(app);
        assertEquals("Result: " + target, row(0));
        assertTrue(new String(bytes).startsWith("%PDF-"));
    }

    @Test
    public void feedbackIsOfferedOnTheThirdStartAfterGoodConversions() throws Exception {
        // The counters are stored as strings; onCreate reloads them, putting the app at its third
        // start with good conversions already counted.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("Start", "2").putString("Good", "11").commit();
        app.onCreate();
        convert("a.txt", "b.txt");
        installViewer(Intent.ACTION_VIEW, "content", "application/pdf");
        // Opening a result through a viewer comes before the pause and resume that bring up the
        // offer.
        tap(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        controller.pause().resume();

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store page for the app.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.drarivio.doctopdfconverterpro", market.getDataString());

        installViewer(Intent.ACTION_SENDTO, "mailto", null);
        app.getFb().DialogFeedback(activity).show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("mailto:", shadowOf(app).getNextStartedActivity().getDataString());

        // Rated once, it is not offered again.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("Start", "5").commit();
        app.onCreate();
        convert("c.txt", "d.txt");
        app.getFb().setView_file();
        // After the rating, even a later start with two more conversions does not bring the offer
        // back.
        assertFalse(app.getFb().isShow());
    }
}
