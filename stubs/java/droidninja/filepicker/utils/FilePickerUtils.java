package droidninja.filepicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the file picker library (not served here): asks the media scanner to index a file.
 */
public class FilePickerUtils {

    public static void notifyMediaStore(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
