/*
 * Runs the app's main screen: it fixes the orientation by screen size, asks for storage
 * permissions, and builds a three-page pager whose fragments register themselves in the shared
 * ConverterApp. Menu items and layout buttons go through StartAction. In demo mode StartAction may
 * put an interstitial first, and then RunAction starts a picker or settings screen with a request
 * code. onActivityResult dispatches on that code to change the queue, the destination or the
 * stored image settings. The queued paths, their Models, the fragments, the last page and the
 * settings all live in ConverterApp, which every step reads and writes. An "update_menu" broadcast
 * refreshes the menu and the convert button while a conversion runs.
 */
package com.drarivio.ebookconverter;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.drarivio.ebookconverter.ConverterApp.ActionAfterInterstitial;
import com.drarivio.ebookconverter.imageconverter.bmp;
import com.drarivio.ebookconverter.imageconverter.dds;
import com.drarivio.ebookconverter.imageconverter.gif;
import com.drarivio.ebookconverter.imageconverter.ico;
import com.drarivio.ebookconverter.imageconverter.jpg;
import com.drarivio.ebookconverter.imageconverter.pdf;
import com.drarivio.ebookconverter.imageconverter.png;
import com.drarivio.ebookconverter.imageconverter.resize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: three pages (settings, files, results), the options menu and the buttons of the
 * pages, which the layouts bind here with android:onClick.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The application object that holds all shared state: the queued paths and their Models, the
     * three page fragments, the settings and the ad state.
     */
    private ConverterApp app;
    private ViewPager pager;
    private BroadcastReceiver updateMenu;

    /**
     * Masks out the size bits of screenLayout and compares them with LARGE, so LARGE and XLARGE
     * screens count as large. For example, a NORMAL screen (2) is below LARGE (3) and gives false.
     */
    public static boolean isLargeDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which attaches fragments restored from a saved state.
        app = (ConverterApp) getApplicationContext();
        super.onCreate(savedInstanceState);
        // Large screens are held in landscape and all others in portrait, so the page layouts only
        // ever meet one orientation per device class.
        if (isLargeDevice(getBaseContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // Runtime permission requests exist only from M onward. The answer comes to
        // onRequestPermissionsResult, which ignores the request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // Preloads the interstitial so that StartAction can show it on the first menu or button
        // action.
        if (app.isDemo())
            app.getInterstitial().loadAd(app.getAdRequest());

        pager = (ViewPager) findViewById(R.id.pager);
        // Every page stays created: the conversion reads the settings page's widgets.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the settings page and 1 is the files page; any other position,
                // which with getCount of 3 means 2, is the results page.
                if (position == 0) return new FragmentMain();
                if (position == 1) return new FragmentFiles();
                return new FragmentResult();
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexed by position, so the titles stay in the same order as getItem.
                int[] titles = {R.string.page_settings, R.string.page_files, R.string.page_results};
                return getString(titles[position]);
            }
        });
        // Reopens the page saved in the app by the listener below, so a new instance of the
        // activity opens on the page last shown.
        pager.setCurrentItem(app.getLast_position());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                app.setLast_position(position);
            }
        });

        // The service sends "update_menu" on each step of a conversion.
        updateMenu = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                invalidateOptionsMenu();
                // The convert button is enabled only while the queue holds at least one path.
                app.getMain().enableConvert(app.getListFiles().size() > 0);
                ShowFeedback();
            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired so no
        // receiver outlives the activity.
        registerReceiver(updateMenu, new IntentFilter("update_menu"));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Both fragments made by the adapter and fragments restored by the framework pass through
        // here, and the app keeps them so the code can reach each page as app.getMain(),
        // getFiles() or getResult().
        if (fragment instanceof FragmentMain) app.setMain((FragmentMain) fragment);
        else if (fragment instanceof FragmentFiles) app.setFiles((FragmentFiles) fragment);
        else if (fragment instanceof FragmentResult) app.setResult((FragmentResult) fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for the feedback dialog each time the activity comes back to the front, as well
        // as on each conversion broadcast.
        ShowFeedback();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateMenu);
        super.onDestroy();
    }

    private void ShowFeedback() {
        if (app.getFb().isShow())
            app.getFb().DialogFeedback(this).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as denied, and a
        // single denied entry makes the whole answer false. For example, [GRANTED, DENIED] gives
        // true & true & false = false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        app.setPermission(granted);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu item shows notifications as enabled, which is the inverse of the stored disable
        // flag.
        menu.findItem(R.id.action_notification).setChecked(!app.isDisable_notification());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_files) StartAction(ActionAfterInterstitial.ADD_FILES);
        else if (id == R.id.action_add_files_system) StartAction(ActionAfterInterstitial.ACTION_SYSTEM_PICTURE);
        else if (id == R.id.action_add_directory) StartAction(ActionAfterInterstitial.ACTION_ADD_DIRECTORY);
        else if (id == R.id.action_notification) {
            // Flips the stored flag first, then mirrors the new value onto the check mark.
            app.setDisable_notification(!app.isDisable_notification());
            item.setChecked(!app.isDisable_notification());
        } else return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * In demo mode a loaded interstitial is shown first and the action runs when it closes;
     * with no ad loaded the action runs at once.
     */
    private void StartAction(ActionAfterInterstitial action) {
        final InterstitialAd ad = app.getInterstitial();
        // The pending action is parked in the app instead of the listener. When the ad closes, the
        // listener runs whatever is parked, resets it to NO_ACTION and loads a new ad for the next
        // action.
        if (app.isDemo() && ad.isLoaded()) {
            app.setCloseAd(action);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    RunAction(app.getCloseAd());
                    app.setCloseAd(ActionAfterInterstitial.NO_ACTION);
                    ad.loadAd(new AdRequest.Builder().build());
                }
            });
            ad.show();
        } else RunAction(action);
    }

    /**
     * Each action starts one screen under its own request code, and onActivityResult maps that
     * code back to the matching update; actions with no case do nothing.
     */
    private void RunAction(ActionAfterInterstitial action) {
        Intent intent;
        switch (action) {
            case ADD_FILES:
                intent = new Intent(this, FileManager.class);
                // The file browser gets Type 1 here and Type 0 in the directory cases. It receives
                // the current queue and answers with a list_files extra.
                intent.putExtra("Type", 1);
                intent.putStringArrayListExtra("list_files", new ArrayList<>(app.getListFiles()));
                startActivityForResult(intent, ConverterApp.RESULT_ADD_FILES);
                break;
            case ACTION_SYSTEM_PICTURE:
                // From KitKat on, the document picker allows multiple selection; older systems use
                // GET_CONTENT. The request code records which of the two was used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                } else intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? ConverterApp.RESULT_ADD_FILES_SYSTEM_KITKAT : ConverterApp.RESULT_ADD_FILES_SYSTEM);
                break;
            case ACTION_ADD_DIRECTORY:
            case SELECT_DEST_DIR:
                intent = new Intent(this, FileManager.class);
                intent.putExtra("Type", 0);
                // Both directory actions open the same browser. Only the request code tells
                // onActivityResult whether to queue the folder's files or to set the destination
                // folder.
                startActivityForResult(intent, action == ActionAfterInterstitial.SELECT_DEST_DIR
                        ? ConverterApp.RESULT_SELECT_DEST_DIR : ConverterApp.RESULT_ADD_DIRECTORY);
                break;
            case CONFIG:
                String format = app.getOutput_format();
                Class<?>[] screens = {jpg.class, bmp.class, dds.class, gif.class, ico.class, png.class, pdf.class};
                // Index into screens, which lists the screen classes in the same order as the
                // format names. For example, "GIF" gives 3 and starts gif.class. An unknown format
                // (-1) or missing settings starts nothing.
                int i = Arrays.asList("JPG", "BMP", "DDS", "GIF", "ICO", "PNG", "PDF").indexOf(format);
                String[][] sets = app.getImg().getSettings(format);
                if (i < 0 || sets == null) break;
                intent = new Intent(this, screens[i]);
                // Settings travel as a Count plus one pair of extras per row, so row 2 goes as
                // "[2_0]" and "[2_1]". RESULT_CONFIG reads back only the "_1" values.
                intent.putExtra("Count", sets.length);
                for (int h = 0; h < sets.length; h++) {
                    intent.putExtra("[" + h + "_0]", sets[h][0]);
                    intent.putExtra("[" + h + "_1]", sets[h][1]);
                }
                startActivityForResult(intent, ConverterApp.RESULT_CONFIG);
                break;
            case RESIZE:
                intent = new Intent(this, resize.class);
                intent.putExtra("Width", app.getImg().getResizeWidth());
                // These extra keys must match the ones read back in the RESULT_RESIZE case,
                // spelling included.
                intent.putExtra("Heigth", app.getImg().getResizeHeigth());
                intent.putExtra("DPI", app.getImg().getResizeDPI());
                intent.putExtra("Proportion", app.getImg().isResizeProportion());
                startActivityForResult(intent, ConverterApp.RESULT_RESIZE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or an answer without data changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        List<String> paths = new ArrayList<>();
        switch (requestCode) {
            case ConverterApp.RESULT_ADD_FILES:
                AddFiles(data.getStringArrayListExtra("list_files"), "FileManager");
                break;
            case ConverterApp.RESULT_ADD_FILES_SYSTEM:
            case ConverterApp.RESULT_ADD_FILES_SYSTEM_KITKAT:
                // A multiple selection arrives as ClipData and a single pick as getData; both are
                // queued as URI strings, not as file paths.
                ClipData clip = data.getClipData();
                if (clip != null)
                    for (int i = 0; i < clip.getItemCount(); i++) paths.add(clip.getItemAt(i).getUri().toString());
                else if (data.getData() != null)
                    paths.add(data.getData().toString());
                AddFiles(paths, "System");
                break;
            case ConverterApp.RESULT_ADD_DIRECTORY:
                // Only regular files directly inside the folder are queued, not subfolders. If
                // listFiles returns null, the list stays empty, but AddFiles still refreshes the
                // pages and logs a count of 0.
                File[] files = new File(String.valueOf(data.getCharSequenceExtra("dir"))).listFiles();
                if (files != null)
                    for (File f : files)
                        if (f.isFile()) paths.add(f.getAbsolutePath());
                AddFiles(paths, "Directory");
                break;
            case ConverterApp.RESULT_SELECT_DEST_DIR:
                app.getMain().SetDestDir(String.valueOf(data.getCharSequenceExtra("dir")));
                break;
            case ConverterApp.RESULT_CONFIG:
                String format = data.getStringExtra("format");
                String[][] sets = app.getImg().getSettings(format);
                // Only the rows h whose "[h_1]" extra came back take a new value, and the rest
                // keep theirs; SaveSettings then stores the format's settings.
                for (int h = 0; h < sets.length; h++)
                    if (data.hasExtra("[" + h + "_1]")) sets[h][1] = data.getStringExtra("[" + h + "_1]");
                app.getImg().SaveSettings(format);
                break;
            case ConverterApp.RESULT_RESIZE:
                app.getImg().setResizeWidth(data.getStringExtra("Width"));
                app.getImg().setResizeHeigth(data.getStringExtra("Heigth"));
                app.getImg().setResizeDPI(data.getStringExtra("DPI"));
                // A missing Proportion extra counts as true.
                app.getImg().setResizeProportion(data.getBooleanExtra("Proportion", true));
                break;
        }
    }

    /**
     * Queues each path not queued yet, and refreshes the files page and the convert button.
     */
    private void AddFiles(List<String> paths, String picker) {
        // Duplicates are found by exact string comparison, so one file added as a path and again
        // as a URI is queued twice. The path list and the Model list grow together, and count only
        // includes the entries that are new.
        int count = 0;
        if (paths != null)
            for (String path : paths)
                if (!app.getListFiles().contains(path)) {
                    app.getListFiles().add(path);
                    app.getList().add(new Model(path));
                    count++;
                }
        UpdateFiles();
        app.FireBaseEvent_AddFiles(picker, count);
    }

    private void UpdateFiles() {
        // Rebuilds the files page from the queue, then sets the convert button from the queue's
        // size.
        app.getFiles().FileList2Adapter();
        app.getMain().enableConvert(app.getListFiles().size() > 0);
    }

    /** The delete button of a files-page row; its tag holds the row's Model. */
    public void DeleteFile(View v) {
        // The Model and its path are removed from both lists, which keeps the two lists in step as
        // AddFiles requires.
        Model m = (Model) v.getTag();
        app.getList().remove(m);
        app.getListFiles().remove(m.getFullName());
        UpdateFiles();
    }

    public void SelectDestDir(View v) {
        StartAction(ActionAfterInterstitial.SELECT_DEST_DIR);
    }

    public void ConfigureImage(View v) {
        StartAction(ActionAfterInterstitial.CONFIG);
    }

    public void ConfigureResize(View v) {
        StartAction(ActionAfterInterstitial.RESIZE);
    }

    public void EnablePageRange(View v) {
        // The page-range field is editable only while its checkbox is ticked.
        app.getTextPageRange().setEnabled(((CheckBox) v).isChecked());
    }

    public void EnableResize(View v) {
        boolean en = ((CheckBox) v).isChecked();
        app.getImg().setEn_resize(en);
        // The resize button follows the checkbox, so the resize screen is reachable only while
        // resizing is enabled.
        app.getMain().getResizeButton().setEnabled(en);
    }

    public void EnableCover(View v) {
        app.setEn_ebook_cover(((CheckBox) v).isChecked());
    }

    public void Convert(View v) {
        // The service gets a copy of the queue, so later edits to the queue do not change the
        // batch already sent. The pager then moves to the results page at index 2.
        ConvertIntentService.ActionStartConvert(app, new ArrayList<>(app.getListFiles()), app.getOutput_format());
        pager.setCurrentItem(2);
    }
}
