/*
 * Carries one conversion log entry for the Firebase Realtime Database. Public fields and the
 * no-argument constructor let Firebase map stored data onto it, and unknown stored properties are
 * ignored. The full constructor fills every field and stamps the time of creation. toMap gives a
 * separate map form for writing.
 */
package com.drarivio.ebookconverter.utils;

import com.drarivio.ebookconverter.BuildConfig;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class loggerdb {

    public String source;
    public String output_format;
    public String result_convert;
    public String id;
    public String appname;
    public String step;
    /**
     * Holds the number of files in the conversion, written by toMap under the key "count".
     */
    public int count_files;
    public String time;
    public loggerdb() {
        // Default constructor required for calls to DataSnapshot.getValue(loggerdb.class)
    }
    public loggerdb(String appname, String source, String output_format, String result_convert, String id, String step, int count_files) {
        this.appname = appname;
        this.source = source;
        this.output_format = output_format;
        this.result_convert = result_convert;
        this.id = id;
        GregorianCalendar gcalendar = new GregorianCalendar();
        // The parts are not zero-padded and ZONE_OFFSET is in milliseconds, so 9:05:07 at UTC+2 is
        // stored as "9:5:7 (7200000)". Only the time of day is recorded, with no date.
        time =gcalendar.get(Calendar.HOUR_OF_DAY)+":"+gcalendar.get(Calendar.MINUTE)+":"+gcalendar.get(Calendar.SECOND)+" ("+gcalendar.get(Calendar.ZONE_OFFSET)+")";
        this.step=step;
        this.count_files=count_files;
    }
    /**
     * Excluded so Firebase does not serialize it as a property. The map leaves out time, stores
     * count_files as "count" and adds the version code.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("appname", appname);
        result.put("version", BuildConfig.VERSION_CODE);
        result.put("source", source);
        result.put("output_format", output_format);
        result.put("result_convert", result_convert);
        result.put("id", id);
        result.put("step", step);
        result.put("count", count_files);
        return result;
    }
}
