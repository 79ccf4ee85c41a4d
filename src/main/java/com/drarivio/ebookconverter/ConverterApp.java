/*
 * Holds the app-wide state of the converter as a single Application instance that other code
 * reaches through get(). onCreate copies build-time resources into static fields, restores saved
 * settings (output format, destination folder, file counter, notification flag) from the
 * "settings" preferences and, in demo mode, prepares ads. Fragments and widgets are handed in
 * through setters after startup, and setOutput_format, EnableFunction and ViewImageUI then toggle
 * those widgets, so the widgets must be registered before those methods run. Every persisted
 * setter writes through one shared SharedPreferences editor created in onCreate, using apply().
 */
package com.drarivio.ebookconverter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarivio.ebookconverter.utils.ImageConverter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConverterApp extends Application {


    /**
     * Request codes kept distinct, 101 to 107, so any handler that switches on them matches
     * exactly one case.
     */
    public static final int RESULT_ADD_FILES = 101;
    public static final int RESULT_SELECT_DEST_DIR= 102;
    public static final int RESULT_CONFIG= 103;
    public static final int RESULT_RESIZE= 104;
    public static final int RESULT_ADD_FILES_SYSTEM = 105;
    public static final int RESULT_ADD_FILES_SYSTEM_KITKAT = 106;
    public static final int RESULT_ADD_DIRECTORY = 107;


    /**
     * Starts as true and changes only through setPermission.
     */
    private boolean permission = true;
    /**
     * Read from R.integer.pro_mode in onCreate: 1 makes isPro true, 0 makes isDemo true, and any
     * other value makes both false.
     */
    private static int pro_mode;
    private static String id_ad_banner;
    private static String id_ad_page;
    private static String app_id;
    private static String url_php;
    private static String type_converter;
    private static String app_name;
    private FragmentMain main;
    private FragmentFiles files;
    private FragmentResult result;
    /**
     * Only one of the conditions checked by isUse_filepicker; the converter type must also be
     * "pdf" or "ebook".
     */
    private boolean use_filepicker = true;
    private boolean disable_notification = false;
    /**
     * Restored from preferences in onCreate and written back on each IncCountFiles call, so the
     * count survives restarts.
     */
    private int count_files = 0;

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public InterstitialAd getInterstitial() {
        return interstitial;
    }

    /**
     * Returns true only when the flag is set and the converter type is "pdf" or "ebook"; for
     * example, type "image" gives false even when the flag is true. The switch needs
     * type_converter set by onCreate, because switching on a null String throws
     * NullPointerException.
     */
    public boolean isUse_filepicker() {
        boolean ret = false;

        if (use_filepicker)
            switch (getType_converter()){
            case "pdf":
                ret = true;
                break;
            case "ebook":
                ret = true;
                break;
        }

        return ret;
    }

    public void setUse_filepicker(boolean use_filepicker) {
        this.use_filepicker = use_filepicker;
    }

    private ConvertIntentService service;
    private CheckBox en_pagerange;

    public CheckBox getEn_pagerange() {
        return en_pagerange;
    }

    public void setEn_pagerange(CheckBox en_pagerange) {
        this.en_pagerange = en_pagerange;
    }

    public EditText getTextPageRange() {
        return TextPageRange;
    }

    public void setTextPageRange(EditText textPageRange) {
        TextPageRange = textPageRange;
    }

    private EditText TextPageRange;
    private List <String> listFiles = new ArrayList<>();
    private List <Model> list = new ArrayList<>();
    private List <Model> list_result = new ArrayList<>();
    private List <String> listCutFiles = new ArrayList<>();
    private ArrayAdapter<Model> adapter;
    private ArrayAdapter<String> LF;
    private Button configureImage;
    private Button resizeButton;
    private CheckBox en_resize;
    private ImageConverter img;
    private SharedPreferences.Editor editor;
    private String output_format;
    /**
     * Static, yet read and written through instance methods; onCreate sets it first to the default
     * folder and then replaces it with any stored destination.
     */
    private static String SdestDir;
    private final String APP_PREFERENCES_FORMAT = "output_format";
    private final String APP_PREFERENCES_DESTINATION = "destination";
    private final String APP_PREFERENCES_LEFT_FILES = "left_files";
    private final String APP_PREFERENCES_COUNT_FILES = "count_files";
    private final String APP_PREFERENCES_DISABLE_NOTIFICATION = "notification";
    private feedback fb;
    private int intent_view;
    private int last_position;
    private AdRequest adRequest;
    private LinearLayout LayoutResize;
    private LinearLayout LayoutPageRange;
    private LinearLayout LayoutEbookAuthor;
    private LinearLayout LayoutEbookTitle;

    public LinearLayout getLayoutResize() {
        return LayoutResize;
    }

    public void setLayoutResize(LinearLayout layoutResize) {
        LayoutResize = layoutResize;
    }

    public LinearLayout getLayoutPageRange() {
        return LayoutPageRange;
    }

    public void setLayoutPageRange(LinearLayout layoutPageRange) {
        LayoutPageRange = layoutPageRange;
    }

    public LinearLayout getLayoutEbookAuthor() {
        return LayoutEbookAuthor;
    }

    public void setLayoutEbookAuthor(LinearLayout layoutEbookAuthor) {
        LayoutEbookAuthor = layoutEbookAuthor;
    }

    public LinearLayout getLayoutEbookTitle() {
        return LayoutEbookTitle;
    }

    public void setLayoutEbookTitle(LinearLayout layoutEbookTitle) {
        LayoutEbookTitle = layoutEbookTitle;
    }

    public EditText getTextEbookAuthor() {
        return TextEbookAuthor;
    }

    public void setTextEbookAuthor(EditText textEbookAuthor) {
        TextEbookAuthor = textEbookAuthor;
    }

    public EditText getTextEbookTitle() {
        return TextEbookTitle;
    }

    public void setTextEbookTitle(EditText textEbookTitle) {
        TextEbookTitle = textEbookTitle;
    }

    private EditText TextEbookAuthor;
    private EditText TextEbookTitle;
    private FragmentWeb web;
    private boolean reward_enabled = false;
    /**
     * Created only in onCreate when isDemo is true, so getInterstitial returns null in pro mode.
     */
    private InterstitialAd interstitial = null;

    public ConvertIntentService getService() {
        return service;
    }

    public boolean isDisable_notification() {
        return disable_notification;
    }

    public void setDisable_notification(boolean disable_notification) {
        this.disable_notification = disable_notification;
        editor.putBoolean(APP_PREFERENCES_DISABLE_NOTIFICATION, disable_notification);
        editor.apply();
    }

    private boolean en_ebook_cover = false;

    public boolean isEn_ebook_cover() {
        return en_ebook_cover;
    }

    public void setEn_ebook_cover(boolean en_ebook_cover) {
        this.en_ebook_cover = en_ebook_cover;
    }

    public String getEbook_cover() {
        return ebook_cover;
    }

    public void setEbook_cover(String ebook_cover) {
        this.ebook_cover = ebook_cover;
    }

    private String ebook_cover = "";

    public LinearLayout getLayoutCover() {
        return LayoutCover;
    }

    public void setLayoutCover(LinearLayout layoutCover) {
        LayoutCover = layoutCover;
    }

    private LinearLayout LayoutCover;

    public CheckBox getEbookEnCover() {
        return ebookEnCover;
    }

    public void setEbookEnCover(CheckBox ebookEnCover) {
        this.ebookEnCover = ebookEnCover;
    }

    private CheckBox ebookEnCover ;


    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Returns the instance stored by the constructor, or null if no ConverterApp has been
     * constructed yet.
     */
    public static ConverterApp get(){
        return sInstance;
    }

    static ConverterApp sInstance;

    public ConverterApp() {
        sInstance = this;
    }

    public static String getApp_name() {
        return app_name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives Model this Application as its shared static context.
        Model.context = this;
        pro_mode = getResources().getInteger(R.integer.pro_mode);
        id_ad_banner = getResources().getString(R.string.ad_banner);
        id_ad_page = getResources().getString(R.string.ad_page);
        app_id = getResources().getString(R.string.app_id);
        url_php = getResources().getString(R.string.script);
        type_converter = getResources().getString(R.string.type_converter);
        app_name = getResources().getString(R.string.app_name);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Default destination, a "Converter" folder at the external storage root, used unless a
        // valid stored destination is found below.
        SdestDir = Environment.getExternalStorageDirectory()+"/Converter";
        img = new ImageConverter(getBaseContext());
        fb = new feedback(app_id,getBaseContext());
        intent_view = 1;
        // Every persisted setting in this class lives in this private preferences file, and the
        // editor created here is the one used by all setters.
        String APP_PREFERENCES = "settings";
        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        editor = mSettings.edit();
        //Достаем выбранный формат из настроек
        if (mSettings.contains(APP_PREFERENCES_FORMAT))
            output_format = mSettings.getString(APP_PREFERENCES_FORMAT, "PDF");
        else if (getType_converter().equals("image"))
            output_format = "JPG";
        else
            output_format = "PDF";

        //Достаем путь назначения из настроек
        if (mSettings.contains(APP_PREFERENCES_DESTINATION)) {
            // A stored path is kept only if it starts with the external storage root; for example,
            // if the root is /storage/emulated/0, then "/storage/emulated/0/Books" is kept and
            // "/data/x" falls back to the default folder.
            SdestDir = mSettings.getString(APP_PREFERENCES_DESTINATION, Environment.getExternalStorageDirectory()+"/Converter");
            if (!SdestDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()))
                SdestDir = Environment.getExternalStorageDirectory()+"/Converter";
        }

        if (mSettings.contains(APP_PREFERENCES_COUNT_FILES)) {
            count_files = mSettings.getInt(APP_PREFERENCES_COUNT_FILES,0);
        }
        if (mSettings.contains(APP_PREFERENCES_DISABLE_NOTIFICATION)) {
            disable_notification = mSettings.getBoolean(APP_PREFERENCES_DISABLE_NOTIFICATION,false);
        }
        // Ads are set up only in demo mode; in pro mode adRequest and interstitial stay null.
        if (isDemo())
        {
            // Create an ad request.
            adRequest = new AdRequest.Builder().build();

            MobileAds.initialize(getApplicationContext(),getString(R.string.ads_app_id));

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getId_ad_page());
        }
    }

    public boolean isPro (){
        return pro_mode == 1;
    }
    public boolean isDemo (){ return pro_mode == 0; }

    public static String getId_ad_banner() {
        return id_ad_banner;
    }
    public static String getId_ad_page() {
        return id_ad_page;
    }

    public static String getApp_id() {
        return app_id;
    }

    public static String getUrl_php() {
        return url_php;
    }
    public static String getType_converter() {
        return type_converter;
    }

    public void FireBaseEvent_AddFiles(String name, int numfiles){
        Bundle bundle = new Bundle();
        bundle.putString("TypeFilePicker",name);
        bundle.putInt("NumFiles",numfiles);
        mFirebaseAnalytics.logEvent("AddFiles", bundle);
    }
    public  void FireBaseEvent_ClickApp(String name){
        Bundle bundle = new Bundle();
        bundle.putString("Apps",name);
        mFirebaseAnalytics.logEvent("MenuClick", bundle);
    }

    public String getOutput_format() {
        return output_format;
    }

    /**
     * Saves the format before updating the field and the widgets. For the image converter, ICO
     * turns resizing off but leaves Configure enabled, SVG and any unlisted format disable
     * Configure, and the other listed formats enable both. The widgets must already be registered,
     * or the calls fail.
     */
    public void setOutput_format(String output_format) {
        editor.putString(APP_PREFERENCES_FORMAT, output_format);
        editor.apply();

        this.output_format = output_format;
        if (type_converter!= null && type_converter.equals("image")) {
            if ("SVG".equals(output_format)) {
                EnableFunction(true);
                configureImage.setEnabled(false);
            }else if ("BMP".equals(output_format)){
                EnableFunction(true);
                configureImage.setEnabled(true);
            } else if ("JPG".equals(output_format)){
                EnableFunction(true);
                configureImage.setEnabled(true);
            } else if ("GIF".equals(output_format)){
                EnableFunction(true);
                configureImage.setEnabled(true);
            } else if ("PDF".equals(output_format)){
                EnableFunction(true);
                configureImage.setEnabled(true);
            } else if ("PNG".equals(output_format)){
                EnableFunction(true);
                configureImage.setEnabled(true);
            } else if ("ICO".equals(output_format)){
                EnableFunction(false);
                configureImage.setEnabled(true);
            }else if ("DDS".equals(output_format)){
                EnableFunction(true);
                configureImage.setEnabled(true);
            }
            else {
                EnableFunction(true);
                configureImage.setEnabled(false);
            }
        }
    }

    /**
     * With en true, the resize checkbox is enabled, but the resize button and the converter's
     * resize flag change only if the box is already checked. With en false, all three are switched
     * off.
     */
    public void EnableFunction(boolean en) {
        if (en) {
            en_resize.setEnabled(true);
            if (en_resize.isChecked()) {
                getImg().setEn_resize(en_resize.isChecked());
                resizeButton.setEnabled(true);
            }
        }
        else {
            en_resize.setEnabled(false);
            getImg().setEn_resize(false);
            resizeButton.setEnabled(false);
        }
    }

    public String getSdestDir() {
        return SdestDir;
    }
    /**
     * Stores the path as given; the external-storage prefix check runs only when onCreate reloads
     * it.
     */
    public void setSdestDir(String dir) {
        SdestDir = dir;
        editor.putString(APP_PREFERENCES_DESTINATION, dir);
        editor.apply();
    }


    public FragmentMain getMain() {
        return main;
    }

    /**
     * Gives the fragment its back-reference to this Application before storing it; setFiles and
     * setResult follow the same order.
     */
    public void setMain(FragmentMain mainFragment) {
        mainFragment.setApp(this);
        this.main = mainFragment;
    }

    public FragmentFiles getFiles() {
        return files;
    }

    public void setFiles(FragmentFiles filesFragment) {
        filesFragment.setApp(this);
        this.files = filesFragment;
    }

    public FragmentResult getResult() {
        return result;
    }

    public void setResult(FragmentResult resultFragment) {
        resultFragment.setApp(this);
        this.result = resultFragment;
    }

    public List<String> getListFiles() {
        return listFiles;
    }

    public void setListFiles(List<String> listFiles) {
        this.listFiles = listFiles;
    }

    public List<Model> getList() {
        return list;
    }
    public ArrayAdapter<Model> getAdapter() {
        return adapter;
    }
    public ArrayAdapter<String> getLF() {
        return LF;
    }

    public void setAdapter(ArrayAdapter<Model> adapter) {
        this.adapter = adapter;
    }
    public void setLF(ArrayAdapter<String> LF) {
        this.LF = LF;
    }

    public List<Model> getList_result() {
        return list_result;
    }

    public feedback getFb() {
        return fb;
    }

    public int getIntent_view() {
        return intent_view;
    }

    public void setIntent_view(int intent_view) {
        this.intent_view = intent_view;
    }

    public int getLast_position() {
        return last_position;
    }

    public void setLast_position(int last_position) {
        this.last_position = last_position;
    }


    /**
     * Tells which deferred step to run once the interstitial closes; closeAd starts as NO_ACTION.
     */
    public enum ActionAfterInterstitial {NO_ACTION,ADD_FILES,SELECT_DEST_DIR,CONFIG,RESIZE,ACTION_SYSTEM_PICTURE,ACTION_ADD_DIRECTORY}
    private  ActionAfterInterstitial closeAd = ActionAfterInterstitial.NO_ACTION;

    public ActionAfterInterstitial getCloseAd() {
        return closeAd;
    }

    public void setCloseAd(ActionAfterInterstitial closeAd) {
        this.closeAd = closeAd;
    }

    public ImageConverter getImg() {
        return img;
    }

    /**
     * A true argument hides the image controls and a false one shows them. Page-range controls are
     * shown only for the "pdf" converter. Ebook author, title and cover layouts are only ever made
     * visible here, never hidden, so they keep whatever state they had for other types.
     */
    public void ViewImageUI(boolean en){
        if (en) {
            configureImage.setVisibility(View.GONE);
            resizeButton.setVisibility(View.GONE);
            en_resize.setVisibility(View.GONE);
            LayoutResize.setVisibility(View.GONE);
        }
        else {
            configureImage.setVisibility(View.VISIBLE);
            resizeButton.setVisibility(View.VISIBLE);
            en_resize.setVisibility(View.VISIBLE);
            LayoutResize.setVisibility(View.VISIBLE);
        }

        if (getType_converter().equals("pdf")){
            en_pagerange.setVisibility(View.VISIBLE);
            TextPageRange.setVisibility(View.VISIBLE);
            LayoutPageRange.setVisibility(View.VISIBLE);
        }
        else{
            en_pagerange.setVisibility(View.GONE);
            TextPageRange.setVisibility(View.GONE);
            LayoutPageRange.setVisibility(View.GONE);
        }

        if (getType_converter().equals("ebook")){
            LayoutEbookAuthor.setVisibility(View.VISIBLE);
            LayoutEbookTitle.setVisibility(View.VISIBLE);
            LayoutCover.setVisibility(View.VISIBLE);
        }

    }

    public void setConfigureImage(Button configureImage) {
        this.configureImage = configureImage;
    }
    public void setResizeButton(Button resizeButton) {
        this.resizeButton = resizeButton;
    }
    public void setEn_resize(CheckBox en_resize) {
        this.en_resize = en_resize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Because && binds tighter than ||, the fallback runs when there is no active network or when
     * it is neither connected/connecting nor available. It then tries mobile and then Wi-Fi, and
     * reports offline only if both are missing or disconnected. Any exception is treated as
     * online.
     */
    public boolean isOnline() {
        boolean connected = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnectedOrConnecting() && !netInfo.isAvailable()) {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                    netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                        connected = false;
                    }
                }
            }
        } catch (Exception e) {
            connected = true;
        }
        return connected;
    }

    public FragmentWeb getWeb() {
        return web;
    }

    public void setWeb(FragmentWeb web) {
        this.web = web;
    }

    public boolean isReward_enabled() {
        return reward_enabled;
    }


    /**
     * Held only in memory until changed; each increment or decrement writes the new value under
     * "left_files".
     */
    private int left_files;
    public int getLeft_files() {
        return left_files;
    }
    public void decLeft_files() {
        this.left_files --;
        editor.putInt(APP_PREFERENCES_LEFT_FILES, left_files);
        editor.apply();
    }
    public void incLeft_files(int i) {
        this.left_files +=  i;
        editor.putInt(APP_PREFERENCES_LEFT_FILES, left_files);
        editor.apply();
    }

    public void BroadCastUpdateProgressBar() {
        // Receivers must register for exactly this action string to get progress updates.
        Intent intent = new Intent("updateprogresbar");
        // сообщаем об этом в бродкасте
        sendBroadcast(intent);
    }

    public void IncCountFiles() {
        this.count_files ++;
        editor.putInt(APP_PREFERENCES_COUNT_FILES, count_files);
        editor.apply();
    }

    public int GetCountFiles() {
        return count_files;
    }
    public String getDownloadsDir() {
        // mkdirs returns false both when the folder already exists and when creation fails, so the
        // log line alone does not mean the folder is missing. The path is returned in either case.
        File folder = new File(android.os.Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Converter");
        if (!folder.mkdirs()) {
            Log.e("APP", "Directory not created");
        }
        return folder.getAbsolutePath();
    }

    /**
     * Falls back to rebuilding the list through the files fragment when no adapter is set, so in
     * that case setFiles must already have been called.
     */
    public void notifyDataSetChanged(){
        if (getAdapter()!=null)
            getAdapter().notifyDataSetChanged();
        else
            getFiles().FileList2Adapter();
    }
}
