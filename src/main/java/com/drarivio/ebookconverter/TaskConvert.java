/*
 * Plain data holder with public output format, file name and URI fields.
 */
package com.drarivio.ebookconverter;

import android.net.Uri;

public class TaskConvert {
    public String output_format;
    public String filename;
    public Uri uri;
}
