/*
 * Runs file conversions on a background worker. Static entry points store the ConverterApp
 * instance and queue explicit intents, and onHandleIntent turns a file batch into tasks.
 * ConvertFiles then creates entries in the app's shared result list, uploads each one through
 * ConverterHTTP under a retry counter, and sorts the server reply into success, failure or retry.
 * Each state change is pushed to the UI by broadcasts and summed up in one replaceable
 * notification, and each handled entry is logged to Firebase Realtime Database. A static entry
 * point must run before any intent is handled, since every step reads the static app field.
 */
package com.drarivio.ebookconverter;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.drarivio.ebookconverter.utils.loggerdb;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import droidninja.filepicker.utils.FilePickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertIntentService extends IntentService {

    private static final String ACTION_START_CONVERT = ".action.START_CONVERT";
    private static final String ACTION_EXTERNAL_DOWNLOAD = ".action.EXTERNAL_DOWNLOAD";
    private static final String EXTRA_FILES = ".extra.FILES";
    private static final String EXTRA_FORMATS = ".extra.FORMATS";
    /**
     * Each static entry point sets this by casting the passed Context, so callers must pass the
     * ConverterApp instance itself or the cast throws ClassCastException.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConverterApp app;

    private NotificationManager mNotificationManager;
    /**
     * Every notify call uses this one id, so each new summary replaces the previous notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Holds only the current batch: it is cleared before each START_CONVERT intent fills it, and
     * ConvertFiles turns its entries into result models.
     */
    private List<TaskConvert> list_task = new ArrayList<TaskConvert>();
    private DatabaseReference mDatabase;
    /**
     * True for the whole of ConvertFiles. Notification reads it so the final summary text appears
     * only after the pass ends.
     */
    private boolean converting = false;

    public ConvertIntentService() {
        super("ConvertIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Every file in the list is queued with the same single output format.
     */
    public static void ActionStartConvert(Context context, ArrayList<String> file, String format) {
        app = ((ConverterApp) context);
        Intent intent = new Intent(context, ConvertIntentService.class);
        intent.setAction(ACTION_START_CONVERT);
        intent.putStringArrayListExtra(EXTRA_FILES, file);
        intent.putExtra(EXTRA_FORMATS, format);
        context.startService(intent);
    }

    public static void ActionStartDownload(Context context) {
        app = ((ConverterApp) context);
        Intent intent = new Intent(context, ConvertIntentService.class);
        intent.setAction(ACTION_EXTERNAL_DOWNLOAD);
        context.startService(intent);
    }

    /**
     * Polls once a second while any result entry has its external download flag set, and clears
     * both flags on an entry once its result file exists. Because wait was already set for that
     * entry, the loop makes one more pass before it can end. Example: if the file appears on the
     * third pass, the flags are cleared then and the loop exits after the fourth pass.
     */
    private void WaitExternalDownload() {
        boolean wait;
        do {
            BroadCastUpdaterList();
            SystemClock.sleep(1000);
            wait = false;
            for (Model m : app.getList_result()) {
                if (m.isExternal_download()) {
                    wait = true;
                    File f = new File(m.getResult_fullname());
                    if (f.exists()) {
                        m.setExternal_download(false);
                        m.setDownload_error(false);
                        BroadCastUpdaterList();
                    }
                }
            }
        } while (wait);
        BroadCastUpdaterList();
    }


    public static void ClickApp(Context context, String NameApp) {
        app = ((ConverterApp) context);
        app.FireBaseEvent_ClickApp(NameApp);
    }


    /**
     * Runs on the IntentService worker thread, one intent at a time; a null intent or an unknown
     * action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_CONVERT.equals(action)) {
                ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_FILES);
                // The files extra must be present, and every file gets the same output format. Tasks
                // of an earlier batch are dropped, so only this batch is converted.
                list_task.clear();
                for (String s : names) {
                    TaskConvert task = new TaskConvert();
                    // The format extra is read once per task, so every task in the batch carries
                    // the same value.
                    task.output_format = intent.getStringExtra(EXTRA_FORMATS);
                    task.filename = s;
                    list_task.add(task);
                }
                handleActionStartConvert();
            } else if (ACTION_EXTERNAL_DOWNLOAD.equals(action)) {
                WaitExternalDownload();
            }
        }
    }

    private void handleActionStartConvert() {
        if (!converting) {
            ConvertFiles();
        }
    }

    public void ConvertFiles() {
        converting = true;

        String SdestDir = app.getSdestDir();
        String url = ConverterApp.getUrl_php();

        // Создаем фоновые результаты по задачам
        for (TaskConvert task : list_task) {
            // Page range, ebook author, title and cover are read from the app's widgets at this
            // moment, so later edits to those widgets are not seen by this pass.
            Model m = new Model(task.filename);
            m.setOutput_format(task.output_format);
            m.setEn_PageRange(app.getEn_pagerange().isChecked());
            m.setPageRange(app.getTextPageRange().getText().toString());
            m.setEbookAuthor(app.getTextEbookAuthor().getText().toString());
            m.setEbookTitle(app.getTextEbookTitle().getText().toString());
            m.setEn_cover(app.getEbookEnCover().isChecked());
            m.setCover(app.getEbook_cover());
            // An older result with the same full name is replaced. The break right after remove
            // ends the iteration at once, so a fail-fast iterator never advances over the changed
            // list.
            for (Model mr : app.getList_result()) {
                if (mr.getFullName().equals(task.filename)) {
                    app.getList_result().remove(mr);
                    break;
                }
            }
            app.getList_result().add(m);
        }
        BroadCastUpdaterList();

        ConverterHTTP c = new ConverterHTTP(SdestDir, url);
        c.setService(this);
        // If GetIP fails, every entry in the result list, not only this batch, is marked ended,
        // failed and in the connect state. A notification is posted for each entry and no upload
        // is tried.
        if (!c.GetIP()) {
            converting = false;
            for (Model m : app.getList_result()) {
                m.setSuccessConvert(false);
                m.setState_converter(Model.STATE.end);
                m.setState_connect();
                Notification();
            }
            return;
        }

        // Freshly added entries move to run only after the server check succeeds, and Notification
        // counts run entries as queued.
        for (Model m : app.getList_result()) {
            if (m.getState_converter() == Model.STATE.add)
                m.setState_converter(Model.STATE.run);
        }
        if (app.getList_result().size() > 0)
            Notification();

        // Запускаем конвертировать
        int s = 1;
        while (s == 1) {
            s = 0;
            for (Model m : app.getList_result()) {
                if (!(m.getState_converter() == Model.STATE.add || m.getState_converter() == Model.STATE.run)) {
                    continue;
                }
                s = 1;
                // Retry loop for one entry: each continue below comes back here for another
                // attempt, while break ends work on the entry.
                while (true) {
                    // Попытки исчерпаны
                    if (m.cnt_try++ > 1) {
                        m.setSuccessConvert(false);
                        if (!app.isOnline())
                            m.setState_connect();
                        break;
                    }
                    m.setState_converter(Model.STATE.upload);
                    BroadCastUpdaterList();

                    String[][] ptr = null;
                    // For image conversion, the format settings rows come first and the resize
                    // rows follow. Example: 3 settings rows and 2 resize rows give a 5-row array
                    // with the resize rows at indexes 3 and 4. If the settings are null, the
                    // resize rows are sent alone; for other converter types ptr stays null.
                    if (ConverterApp.getType_converter().equals("image")) {
                        ptr = app.getImg().getSettings(m.getOutput_format());
                        if (app.getImg().isResize()) {
                            String[][] ptr_resize = app.getImg().Resize();
                            if (ptr == null) {
                                ptr = ptr_resize;
                            } else {
                                String[][] new_ptr = new String[ptr_resize.length + ptr.length][2];
                                int cnt = 0;
                                for (String[] row : ptr) {
                                    new_ptr[cnt] = row;
                                    cnt++;
                                }
                                for (String[] row : ptr_resize) {
                                    new_ptr[cnt] = row;
                                    cnt++;
                                }
                                ptr = new_ptr;
                            }
                        }
                    }

                    String res = c.uploadFile(m, ptr);

                    // Every reply first copies the converter's download error flag and sets the
                    // end state, so the UI sees end before the reply is classified.
                    m.setDownload_error(c.isDownload_error());
                    m.setState_converter(Model.STATE.end);
                    BroadCastUpdaterList();

                    Log.e("a", res);
                    // These exact replies are tested before the generic startsWith("error") check,
                    // because two of them start with "error". They drop the entry from the input
                    // lists and then go back through the retry counter.
                    if ((res.equals("error;Terminated")) || (res.equals("error;filecorrupt")) || (res.equals("not support"))) {
                        DeleteModelFromList(m);
                        continue;
                    } else if (res.length() == 0 || res.startsWith("error")) {
                        m.setSuccessConvert(false);
                        if (!app.isOnline())
                            m.setState_connect();
                    } else if (res.equals("not found file")) {
                        m.setSuccessConvert(false);
                        continue;
                    } else if (res.equals("try")) {
                        continue;
                    } else {
                        // Регистрируем в медиаменеджере файл результата
                        FilePickerUtils.notifyMediaStore(app.getBaseContext(), m.getResult_fullname());
                        // Any other reply counts as success: the counters change and the source
                        // file is removed from the input lists.
                        m.setSuccessConvert(true);
                        app.getFb().IncGoodConverter();
                        app.decLeft_files();
                        DeleteModelFromList(m);
                    }
                    break;
                }
                // Runs once for each handled entry whatever the outcome, so the entry is notified
                // and logged before the scan restarts.
                Notification();
                writeLog(m);
                break;
            }
        }
        // Cleared before the last notification so that it shows the final summary and not the
        // progress text.
        converting = false;
        Notification();
    }

    /**
     * Removes the first entry in the app's file list whose full name contains m's full name as a
     * substring, so a longer name that includes it also matches. The break after remove stops the
     * iteration at once.
     */
    private void DeleteModelFromList(Model m) {
        for (Model m_ : app.getList()) {
            if (m_.getFullName().contains(m.getFullName())) {
                app.getList().remove(m_);
                BroadCastUpdaterList();
                break;
            }
        }
        app.getListFiles().remove(m.getFullName());
        BroadCastUpdaterList();
    }

    /**
     * Maps the converter id to a log category. A null id, or one starting with "android", gives
     * "not_found" when the file-missing flag is set and "error" otherwise. Known server replies
     * get their own names, unknown ids stay "error", and a successful conversion overrides all of
     * these with "success".
     */
    private void writeLog(Model m) {

        String result_convert = "error";

        if ((m.getId_converter() == null) || (m.getId_converter().startsWith("android"))) {
            if (m.isFile_not_found()) {
                result_convert = "not_found";
            }
        } else {
            if (m.getId_converter().equals("not support")) {
                result_convert = "not_support";
            } else if (m.getId_converter().equals("not file e-book in archive")) {
                result_convert = "empty_archive";
            } else if (m.getId_converter().equals("DRMError")) {
                result_convert = "DRMError";
            } else if (m.getId_converter().equals("try")) {
                result_convert = "Server_broken";
            } else if (m.getId_converter().equals("error;Terminated")) {
                result_convert = "Terminated";
            } else if (m.getId_converter().equals("error;filecorrupt")) {
                result_convert = "filecorrupt";
            } else if (m.getId_converter().equals("server error")) {
                result_convert = "Server_error";
            }
        }
        if (m.isSuccessConvert()) {
            // Incremented before the log entry is built, so the logged count includes this
            // success.
            app.IncCountFiles();
            result_convert = "success";
        }

        // Firebase Realtime Database keys may not contain dots, so an id like a.b.c becomes a_b_c.
        String app_name = ConverterApp.getApp_id().replace('.', '_');

        // push() serves only to generate a unique key. The record itself is written under the
        // version-prefixed path below.
        String key = mDatabase.child(app_name).child(result_convert).push().getKey();
        loggerdb log = new loggerdb(ConverterApp.getApp_id(),
                m.getName(),
                m.getOutput_format(),
                result_convert,
                m.getId_converter(),
                m.getStep_converter(),
                app.GetCountFiles());
        Map<String, Object> bdValues = log.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        String ver = Integer.toString(BuildConfig.VERSION_CODE);
        // Example: with VERSION_CODE 127 and a success, the record lands at 127/a_b_c/success/key,
        // grouping logs by build, app and outcome.
        childUpdates.put(ver + "/" + app_name + "/" + result_convert + "/" + key, bdValues);
        mDatabase.updateChildren(childUpdates);
    }


    /**
     * Sends three implicit broadcasts with fixed action names; receivers registered for those
     * actions refresh their views.
     */
    public void BroadCastUpdaterList() {
        sendBroadcast(new Intent("fragmentupdater"));
        sendBroadcast(new Intent("fragmentfiles"));
        sendBroadcast(new Intent("update_menu"));
    }


    // Результат выполнения
    public void Notification() {
        // The broadcasts go out first, so the UI still refreshes when notifications are disabled
        // or the platform is below Jelly Bean, where Notification.Builder.build() is unavailable.
        BroadCastUpdaterList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (app.isDisable_notification()) return;
            int success = 0;
            int queue = 0;
            int error = 0;
            int all_task = app.getList_result().size();
            // Only run entries count as queued, and only end entries count as success or error;
            // add and upload entries count toward all_task alone. Example: 5 entries with 3
            // successes, 1 failure and 1 run give queue 1 and a progress text of 1 of 5.
            for (Model m : app.getList_result()) {
                switch (m.getState_converter()) {
                    case add:
                        break;
                    case run:
                        queue++;
                        break;
                    case upload:
                        break;
                    case end:
                        if (m.isSuccessConvert()) success++;
                        else error++;
                        break;
                }
            }
            String notificationText;
            // The summary shows the success count when at least one entry succeeded, and the error
            // count otherwise.
            if ((queue == 0) && (!converting)) {
                if (success > 0) {
                    notificationText = getString(R.string.notifi_success) + success +
                            getString(R.string.notifi_of) + all_task +
                            getString(R.string.notofi_files);
                } else {
                    notificationText = getString(R.string.notifi_error) + error +
                            getString(R.string.notifi_of) + all_task +
                            getString(R.string.notofi_files);
                }
            } else {
                notificationText = getString(R.string.notifi_process) + queue +
                        getString(R.string.notifi_of) + all_task +
                        getString(R.string.notofi_files);
            }
            // Tapping the notification starts MainActivity in a new task and clears any task it
            // already had.
            Intent notifyIntent = new Intent(this, MainActivity.class);
            // Set the Activity to start in a new, empty task
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Create the PendingIntent
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Build the notification
            Notification notification;
            // The builder is chosen by queue alone. With nothing in run state, the auto-cancelling
            // version with sound is posted even while converting is true; otherwise an
            // indeterminate progress bar is shown without auto-cancel.
            if (queue == 0) {
                notification = new Notification.Builder(getApplicationContext()).
                        setContentTitle(ConverterApp.getApp_name()).
                        setContentText(notificationText).
                        setTicker(getString(R.string.notifi_ticker)).
                        setAutoCancel(true).
                        setSmallIcon(R.mipmap.ic_launcher).
                        setContentIntent(notifyPendingIntent).
                        setDefaults(Notification.DEFAULT_SOUND).build();
            } else {
                notification = new Notification.Builder(getApplicationContext()).
                        setContentTitle(ConverterApp.getApp_name()).
                        setContentText(notificationText).
                        setTicker(getString(R.string.notifi_ticker)).
                        setSmallIcon(R.mipmap.ic_launcher).
                        setProgress(all_task, all_task - queue, true).
                        setContentIntent(notifyPendingIntent).build();
            }
            //Запускаем его
            if (mNotificationManager != null)
                mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

 
}
