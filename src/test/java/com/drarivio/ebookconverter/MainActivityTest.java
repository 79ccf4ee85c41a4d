/*
 * Drives MainActivity under Robolectric through the user paths that fill the conversion queue,
 * pick the save folder and switch notifications, then checks the ConverterApp state and the views.
 * The app object is the activity's own application context, so the lists and settings it reports
 * are the ones the activity just changed. Browser steps run in a fixed order: a click makes the
 * activity ask for a FileManager for result, openFileManager builds that browser from the recorded
 * intent, tapRow clicks its rows, and pressSelect returns the browser's result intent to the
 * activity through Host.answer.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ConverterApp app;

    @Before
    public void setUp() {
        // Storage is prepared before the activity is built, because setup() runs the whole
        // create-to-resume sequence at once.
        Host.mountStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast holds only while the manifest's application class is ConverterApp; any other
        // class makes every test fail here with a ClassCastException.
        app = (ConverterApp) activity.getApplicationContext();
    }

    private ListView filesPage() {
        // The files page is the fragment the app holds, so the adapter count read here reflects
        // the queue after the latest change.
        return (ListView) app.getFiles().getView().findViewById(android.R.id.list);
    }

    /** Opens the FileManager that MainActivity asked for, as the user sees it. */
    private FileManager openFileManager(int type) {
        // peek leaves the request recorded, so the checks and the browser built below use the same
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(FileManager.class.getName(), request.intent.getComponent().getClassName());
        // The -1 default makes a missing "Type" extra fail instead of passing as 0; these tests
        // use 1 for choosing files and 0 for choosing a folder.
        assertEquals(type, request.intent.getIntExtra("Type", -1));
        return Robolectric.buildActivity(FileManager.class, request.intent).setup().get();
    }

    private static void tapRow(FileManager fm, String name) {
        ListAdapter rows = fm.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Model m = (Model) rows.getItem(i);
            // A row matches by its title when one is set and by its name otherwise, so the
            // storage-root entry, shown under a label string, is found the same way as plain
            // files.
            if (name.equals(m.title != null ? m.title : m.getName())) {
                // A fresh row view is built from the adapter and clicked, which runs the click
                // listener the adapter attached to it.
                rows.getView(i, null, fm.getListView()).performClick();
                return;
            }
        }
        // A missing row fails the test at once rather than letting the flow go on with nothing
        // selected.
        throw new AssertionError("no row " + name);
    }

    private void pressSelect(FileManager fm) {
        fm.findViewById(R.id.button_seldir).performClick();
        // The result the Select button set on the browser is handed to the activity as the answer
        // to its request.
        Host.answer(activity, shadowOf(fm).getResultIntent());
    }

    @Test
    public void startShowsThreePagesAndAsksForStorage() {
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Results", pager.getAdapter().getPageTitle(2));
        TextView dest = activity.findViewById(R.id.destDir);
        assertEquals("Save to: " + app.getSdestDir(), dest.getText().toString());
        assertFalse(activity.findViewById(R.id.convert).isEnabled());
        // The default Robolectric screen does not count as a large device.
        assertFalse(MainActivity.isLargeDevice(activity));

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // One denial among the results is enough to leave isPermission false, even though the
        // other permission was granted.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(app.isPermission());
    }

    @Test
    public void fileBrowserAddsTheTickedFiles() throws Exception {
        File a = Host.write("a.txt", "a".getBytes());
        Host.write("b.txt", "b".getBytes());
        File c = Host.write("c.txt", "c".getBytes());
        shadowOf(activity).clickMenuItem(R.id.action_add_files);
        FileManager fm = openFileManager(1);
        // The browser opens on a list of roots; the written files appear only after entering
        // internal storage.
        tapRow(fm, activity.getString(R.string.internal_storage));
        tapRow(fm, "a.txt");
        tapRow(fm, "c.txt");
        pressSelect(fm);

        // The queued paths follow the tap order, a then c, and the unticked b is left out.
        assertEquals(java.util.Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath()), app.getListFiles());
        assertEquals(2, filesPage().getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.convert).isEnabled());
        // The FirebaseAnalytics class used here keeps every logged event in order, so the last
        // entry belongs to this add.
        FirebaseAnalytics events = FirebaseAnalytics.getInstance(app);
        assertEquals("AddFiles", events.names.get(events.names.size() - 1));
        assertEquals(2, events.params.get(events.params.size() - 1).getInt("NumFiles"));

        // Opened again, the browser returns the queued files too; none is queued twice.
        shadowOf(activity).clickMenuItem(R.id.action_add_files);
        fm = openFileManager(1);
        tapRow(fm, activity.getString(R.string.internal_storage));
        pressSelect(fm);
        // The size stays at 2 rather than 4 after the already-queued files come back in the second
        // result.
        assertEquals(2, app.getList().size());
    }

    @Test
    public void systemPickerAddsContentUris() throws Exception {
        File a = Host.write("picked.txt", "text".getBytes());
        File b = Host.write("other.txt", "more".getBytes());
        shadowOf(activity).clickMenuItem(R.id.action_add_files_system);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // The request must allow multiple selection, so the result can carry several URIs in its
        // ClipData rather than one in getData.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Content URIs from the app's FileProvider take the place of picked documents, so name and
        // size must be read through the content resolver, not from a path.
        Uri ua = FileProvider.getUriForFile(app, "com.drarivio.doctopdfconverterpro.provider", a);
        Uri ub = FileProvider.getUriForFile(app, "com.drarivio.doctopdfconverterpro.provider", b);
        ClipData clip = ClipData.newRawUri("", ua);
        clip.addItem(new ClipData.Item(ub));
        Intent picked = new Intent();
        picked.setClipData(clip);
        Host.answer(activity, picked);

        assertEquals(ua.toString(), app.getListFiles().get(0));
        assertEquals("picked.txt", app.getList().get(0).getName());
        // The size is the 4 bytes of "text", read from the first URI.
        assertEquals(4, app.getList().get(0).getFilesize_source());
        assertEquals(2, filesPage().getAdapter().getCount());
    }

    @Test
    public void folderAddsItsFilesOnly() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        new File(docs, "sub").mkdirs();
        Host.write("docs/one.txt", "1".getBytes());
        Host.write("docs/two.txt", "2".getBytes());
        new File(Environment.getExternalStorageDirectory(), "empty").mkdirs();

        shadowOf(activity).clickMenuItem(R.id.action_add_directory);
        FileManager fm = openFileManager(0);
        // Select is disabled until a folder has been entered.
        assertFalse(fm.findViewById(R.id.button_seldir).isEnabled());
        tapRow(fm, "empty");
        pressSelect(fm);
        // Choosing a folder with no files queues nothing.
        assertEquals(0, app.getListFiles().size());

        shadowOf(activity).clickMenuItem(R.id.action_add_directory);
        fm = openFileManager(0);
        tapRow(fm, "docs");
        pressSelect(fm);
        // docs holds a subfolder and two files; only the two files are queued, and the subfolder
        // is not added.
        assertEquals(2, app.getListFiles().size());
        assertTrue(app.getListFiles().contains(new File(docs, "one.txt").getAbsolutePath()));
    }

    @Test
    public void backAndUpKeepTheFolderShownAcrossARotation() {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        new File(docs, "sub").mkdirs();
        shadowOf(activity).clickMenuItem(R.id.action_add_directory);
        // The controller is kept, not only the activity, so recreate() can rebuild the browser as
        // a rotation does.
        ActivityController<FileManager> browser = Robolectric.buildActivity(FileManager.class,
                shadowOf(activity).peekNextStartedActivityForResult().intent).setup();
        tapRow(browser.get(), "docs");
        tapRow(browser.get(), "sub");
        // Back from sub must land in docs, where sub is listed again and can be tapped.
        browser.get().onBackPressed();
        tapRow(browser.get(), "sub");
        // ".." goes up from sub to docs; after recreate the title must still show docs, so the
        // current folder has to survive recreation.
        tapRow(browser.get(), "..");
        browser.recreate();
        assertEquals(docs.getAbsolutePath(), ((TextView) browser.get().findViewById(R.id.titleManager)).getText().toString());
    }

    @Test
    public void rowButtonRemovesTheFile() throws Exception {
        File a = Host.write("a.txt", "a".getBytes());
        File b = Host.write("b.txt", "b".getBytes());
        Host.addFiles(activity, a, b);
        ListView list = filesPage();
        // Row 0 holds a.txt, so its delete button must remove a and leave b.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();

        assertEquals(java.util.Arrays.asList(b.getAbsolutePath()), app.getListFiles());
        assertEquals(1, app.getList().size());
        assertEquals(1, filesPage().getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        // Removing the last file disables Convert again.
        assertFalse(activity.findViewById(R.id.convert).isEnabled());
    }

    @Test
    public void chosenDestinationIsKeptAcrossRestarts() {
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        books.mkdirs();
        // Tapping the folder label opens the folder browser, type 0.
        activity.findViewById(R.id.destDir).performClick();
        FileManager fm = openFileManager(0);
        tapRow(fm, "Books");
        pressSelect(fm);
        assertEquals("Save to: " + books.getAbsolutePath(), ((TextView) activity.findViewById(R.id.destDir)).getText().toString());

        // Calling onCreate again reloads the settings, so the folder chosen above must have been
        // stored.
        app.onCreate();
        assertEquals(books.getAbsolutePath(), app.getSdestDir());

        // A stored folder outside the storage root falls back to the default at the next start.
        app.getMain().SetDestDir("/outside");
        app.onCreate();
        // The stored "/outside" is not under the storage root, so the reload resets it to the
        // Converter folder there.
        assertEquals(Environment.getExternalStorageDirectory() + "/Converter", app.getSdestDir());
    }

    @Test
    public void notificationSwitchIsKeptAndSilencesTheService() {
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        assertTrue(app.isDisable_notification());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // A menu built after the switch shows the item unchecked, so a check mark means
        // notifications are on.
        assertFalse(menu.findItem(R.id.action_notification).isChecked());
        app.onCreate();
        assertTrue(app.isDisable_notification());

        ConvertIntentService.ActionStartConvert(app, new java.util.ArrayList<String>(), "pdf");
        // Notification() is called directly on a built service; with the switch off it must post
        // nothing, leaving the count at 0.
        Robolectric.buildIntentService(ConvertIntentService.class).create().get().Notification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
