/*
 * Keeps per-format image conversion options and resize options, loads them from two
 * SharedPreferences stores, and turns them into multipart form-data fields. The constructor reads
 * the resize store. Init then overlays saved strings onto the per-format arrays in place, keyed as
 * SETTINGS_IMAGE_<FORMAT>_<OPTION>, and SaveSettings writes them back under the same keys. Each
 * Settings* method starts with an output_format field and appends either fixed literals or entries
 * from the matching array. SettingsResize adds width, height, dpi and keep_prop only while
 * resizing is enabled. The width, height, DPI and proportion setters persist through an editor
 * created at the end of the constructor.
 */
package com.drarivio.ebookconverter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivio.ebookconverter.ConverterApp;

public class ImageConverter {
    private ConverterApp app;
    private Context context;
    /**
     * Holds the store named "resize", which keeps the enable flag, width, height, DPI and
     * proportion, all as strings.
     */
    private SharedPreferences mSettings;
    /**
     * Holds the per-format option store, opened in Init under the name SETTINGS_IMAGE.
     */
    private SharedPreferences mSettings_image;
    /**
     * Is the editor for mSettings and is used only by the resize setters. It is assigned after
     * Init returns, so a setter called before construction finishes would see null.
     */
    private SharedPreferences.Editor editor;
    /**
     * Is the editor for the per-format store, used by SaveSettings. A SaveSettings call before
     * Init would find it null.
     */
    private SharedPreferences.Editor editor_image;

    public ImageConverter(Context context){
        this.context = context;
        // Sets the defaults that stay in effect for any key missing from the resize store.
        this.resizeWidth = "0";
        this.resizeHeigth = "0";
        this.resizeDPI="0";
        this.resizeProportion=true;
        mSettings = context.getSharedPreferences(PREFERENCES_RESIZE, Context.MODE_PRIVATE);
        if (mSettings.contains(PREFERENCES_RESIZE_EN_RESIZE)) {
            // Treats only the stored string "1" as enabled. Any other stored value disables
            // resizing.
            this.en_resize = mSettings.getString(PREFERENCES_RESIZE_EN_RESIZE, "0").equals("1");
        }
        if (mSettings.contains(PREFERENCES_RESIZE_WIDTH)) {
            this.resizeWidth = mSettings.getString(PREFERENCES_RESIZE_WIDTH, "0");
        }
        if (mSettings.contains(PREFERENCES_RESIZE_HEIGTH)) {
            this.resizeHeigth = mSettings.getString(PREFERENCES_RESIZE_HEIGTH, "0");
        }
        if (mSettings.contains(PREFERENCES_RESIZE_DPI)) {
            this.resizeDPI = mSettings.getString(PREFERENCES_RESIZE_DPI, "0");
        }
        if (mSettings.contains(PREFERENCES_RESIZES_PROPORTION)) {
            // Treats only "enable" as true. setResizeProportion writes "enable" or "false", so a
            // stored "false" reads back as false.
            this.resizeProportion = mSettings.getString(PREFERENCES_RESIZES_PROPORTION, "0").equals("enable");
        }
        // Init runs before the editor is made, so the per-format arrays already hold stored values
        // when the object is returned.
        Init();
        this.editor = mSettings.edit();
    }
    /**
     * Goes through every name in formats. A format whose getSettings result is null is skipped,
     * which covers SVG and VTF (no branch in getSettings) and EXR, MNG, PCX, PSD, TGA and TIFF
     * (null tables).
     */
    public void Init(){
        mSettings_image= context.getSharedPreferences(PREFERENCES_IMAGE.toUpperCase(), Context.MODE_PRIVATE);
        for (String f : formats){
            String[][] ptr=getSettings(f);
            if (ptr != null) {
                for (String[] sets:ptr){
                    // Builds the key the same way SaveSettings does. For JPG quality it becomes
                    // SETTINGS_IMAGE_JPG_QUALITY.
                    String preference = PREFERENCES_IMAGE+"_"+f+"_" + sets[0];
                    preference = preference.toUpperCase();
                    if (mSettings_image.contains(preference)) {
                        // Writes into the shared array itself, so later Settings* calls and
                        // getSettings callers see the stored value.
                        sets[1] = mSettings_image.getString(preference, sets[1]);
                    }
                }
            }
        }
        editor_image = mSettings_image.edit();
    }
    /**
     * Builds one form-data part: the boundary line --*****, a Content-Disposition header naming
     * the field, a blank line, the value and a CRLF. For example, CreateVar("bpp","24") yields
     * "--*****\r\nContent-Disposition: form-data; name=\"bpp\"\r\n\r\n24\r\n". The name and value
     * are inserted unescaped.
     */
    public String CreateVar(String name, String val){
        String lE = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        return twoHyphens + boundary + lE + "Content-Disposition: form-data; name=\""+name+"\""+ lE + lE + val + lE;
    }
    public String SettingsJPG(){
        String r = CreateVar("output_format", "JPG");
        // The bound 8 must not exceed the length of arr_config_jpg, because indexing past it
        // throws ArrayIndexOutOfBoundsException.
        for (int i=0; i<8; i++){
            r += CreateVar(arr_config_jpg[i][0], arr_config_jpg[i][1]);
        }
        return r;
    }
    public String SettingsICO(){
        String r = CreateVar("output_format", "ICO");
        // Only the exact string "32" selects 32 bpp; any other value sends 8.
        if ("32".equals(arr_config_ico[0][1])) {
            r += CreateVar("bpp", "32");
        }else{
            r += CreateVar("bpp", "8");
        }
        // Entries 1 to 6 are flags for icon sizes 16 to 256. Each "1" adds another sizes[] field,
        // so with the defaults only 16 and 32 are sent.
        if ("1".equals(arr_config_ico[1][1])) {
            r += CreateVar("sizes[]", "16");
        }
        if ("1".equals(arr_config_ico[2][1])) {
            r += CreateVar("sizes[]", "32");
        }
        if ("1".equals(arr_config_ico[3][1])) {
            r += CreateVar("sizes[]", "48");
        }
        if ("1".equals(arr_config_ico[4][1])) {
            r += CreateVar("sizes[]", "64");
        }
        if ("1".equals(arr_config_ico[5][1])) {
            r += CreateVar("sizes[]", "128");
        }
        if ("1".equals(arr_config_ico[6][1])) {
            r += CreateVar("sizes[]", "256");
        }
        return r;
    }

    public String SettingsDDS(){
        String r = CreateVar("output_format", "DDS");
        // Sends both DDS entries, the pixel format and the mipmap option, in array order.
        for (int i=0; i<2; i++){
            r += CreateVar(arr_config_dds[i][0], arr_config_dds[i][1]);
        }
        return r;
    }
    public String SettingsBMP(){
        String r = CreateVar("output_format", "BMP");
        // Reads the four BMP entries by fixed index, so the array must keep at least four rows.
        r += CreateVar(arr_config_bmp[0][0], arr_config_bmp[0][1]);
        r += CreateVar(arr_config_bmp[1][0], arr_config_bmp[1][1]);
        r += CreateVar(arr_config_bmp[2][0], arr_config_bmp[2][1]);
        r += CreateVar(arr_config_bmp[3][0], arr_config_bmp[3][1]);
        return r;
    }
    public String SettingsEPS(){
        String r = CreateVar("output_format", "EPS");
        // Sends fixed literals; arr_config_eps is not read, so values Init loads for EPS do not
        // change this request.
        r += CreateVar("bpp", "24");
        r += CreateVar("thumbnail", "on");
        return r;
    }
    public String SettingsEXR(){
        String r = CreateVar("output_format", "EXR");
        // Sends a fixed compression value. arr_config_exr is null and plays no part here.
        r += CreateVar("compression", "RLE");
        return r;
    }
    public String SettingsGIF(){
        String r = CreateVar("output_format", "GIF");
        // Sends all four GIF entries: colors, quant, dither and interlace.
        for (int i=0; i<4; i++){
            r += CreateVar(arr_config_gif[i][0], arr_config_gif[i][1]);
        }
        return r;
    }
    public String SettingsMNG(){
        String r = CreateVar("output_format", "MNG");
        // Every MNG option is a literal because arr_config_mng is null.
        r += CreateVar("bpp", "24");
        r += CreateVar("compression", "5");
        r += CreateVar("quant", "8");
        r += CreateVar("dither", "on");
        r += CreateVar("use_alpha_for_indexed", "on");
        return r;
    }
    public String SettingsPCX(){
        String r = CreateVar("output_format", "PCX");
        r += CreateVar("bpp", "24");
        r += CreateVar("dither", "on");
        return r;
    }
    public String SettingsPNG(){
        String r = CreateVar("output_format", "PNG");
        for (int i=0; i<5; i++){
            r += CreateVar(arr_config_png[i][0], arr_config_png[i][1]);
        }
        return r;
    }
    public String SettingsPSD(){
        String r = CreateVar("output_format", "PSD");
        r += CreateVar("bpp", "32");
        r += CreateVar("use_rle", "on");
        return r;
    }
    public String SettingsSVG(){
        // Sends only the format field, with no options.
        String r = CreateVar("output_format", "SVG");
        return r;
    }
    public String SettingsTGA(){
        String r = CreateVar("output_format", "TGA");
        r += CreateVar("bpp", "24");
        r += CreateVar("rle", "on");
        r += CreateVar("quant", "8");
        r += CreateVar("dither", "on");
        return r;
    }
    public String SettingsTIFF(){
        String r = CreateVar("output_format", "TIFF");
        // All fifteen TIFF options are literals; arr_config_tiff is null and is not consulted.
        r += CreateVar("bpp", "24");
        r += CreateVar("compression", "LZW");
        r += CreateVar("jpeg_quality", "85");
        r += CreateVar("jpeg_sample", "111");
        r += CreateVar("compression_level", "5");
        r += CreateVar("byte_order", "little_endian");
        r += CreateVar("strip", "Multistrip");
        r += CreateVar("quant", "8");
        r += CreateVar("photometric_mono", "as_is");
        r += CreateVar("fill_order", "msb2lsb");
        r += CreateVar("thumbnail", "on");
        r += CreateVar("dither", "on");
        r += CreateVar("big_tiff", "off");
        r += CreateVar("exif", "on");
        r += CreateVar("iptc", "on");
        return r;
    }
    public String SettingsPDF(){
        String r = CreateVar("output_format", "PDF");
        // Sends the four PDF entries, including the multipage and PDF/A options.
        for (int i=0; i<4; i++){
            r += CreateVar(arr_config_pdf[i][0], arr_config_pdf[i][1]);
        }
        return r;
    }
    public String SettingsResize(){
        // Stays empty while resizing is disabled, so appending the result then adds nothing.
        String r = "";
        if (this.en_resize){
            // Parsing and re-printing normalises each value; for example, "0800" is sent as "800".
            // A non-numeric string throws NumberFormatException.
            r += CreateVar("width", String.valueOf(Integer.parseInt(resizeWidth)));
            int i = Integer.parseInt(this.resizeHeigth);
            r += CreateVar("height", String.valueOf(i));
            i = Integer.parseInt(this.resizeDPI);
            r += CreateVar("dpi", String.valueOf(i));
            if (this.resizeProportion){
                r += CreateVar("keep_prop", "on");
            } else{
                r += CreateVar("keep_prop", "off");
            }
        }
        return r;
    }
    public String getResizeWidth() {
        return resizeWidth;
    }
    public void setResizeWidth(String resizeWidth) {
        if ("".equals(resizeWidth)){
            this.resizeWidth = "0";
        } else {
            this.resizeWidth = resizeWidth;
        }
        // Empty input is kept as "0", in the field and in the preference.
        this.editor.putString(PREFERENCES_RESIZE_WIDTH, this.resizeWidth);
        // apply writes to disk asynchronously, while the field is updated at once.
        this.editor.apply();
    }
    public String getResizeHeigth() {
        return resizeHeigth;
    }
    public void setResizeHeigth(String resizeHeigth) {
        // Stores empty input as "0", the same way as the width.
        if ("".equals(resizeHeigth)){
            this.resizeHeigth = "0";
        } else {
            this.resizeHeigth = resizeHeigth;
        }
        this.editor.putString(PREFERENCES_RESIZE_HEIGTH, this.resizeHeigth);
        this.editor.apply();
    }
    public String getResizeDPI() {
        return resizeDPI;
    }
    public void setResizeDPI(String resizeDPI) {
        // Stores empty input as "0", the same way as the width and height.
        if ("".equals(resizeDPI)){
            this.resizeDPI = "0";
        } else {
            this.resizeDPI = resizeDPI;
        }
        this.editor.putString(PREFERENCES_RESIZE_DPI, this.resizeDPI);
        this.editor.apply();
    }
    public boolean isResizeProportion() {
        return resizeProportion;
    }
    public void setResizeProportion(boolean resizeProportion) {
        this.resizeProportion = resizeProportion;
        if (resizeProportion) {
            // The strings written here must match the "enable" test in the constructor for the
            // value to survive a restart.
            this.editor.putString(PREFERENCES_RESIZES_PROPORTION, "enable");
        }else{
            this.editor.putString(PREFERENCES_RESIZES_PROPORTION, "false");
        }
        this.editor.apply();
    }
    /**
     * Only changes the field. Unlike the other setters, it writes nothing to the resize store.
     */
    public void setEn_resize(boolean en_resize) {
        this.en_resize = en_resize;
    }
    public boolean isResize() {
        return en_resize;
    }
    /**
     * Returns a fresh name/value table with the same four fields as SettingsResize, whatever the
     * en_resize flag. A value of "640" for the width gives r[0][1] = "640". An empty string keeps
     * the default "0".
     */
    public String[][] Resize(){
        String[][] r ={{"width", "0"},{"height", "0"},{"dpi", "0"},{"keep_prop", "on"}};
                if (resizeHeigth.length()>0){
            // Parsing throws NumberFormatException for non-numeric text, just as in
            // SettingsResize.
            int i = Integer.parseInt(this.resizeHeigth);
            r[1][1] = String.valueOf(i);
        }
        if (resizeWidth.length()>0){
            int i = Integer.parseInt(this.resizeWidth);
            r[0][1] = String.valueOf(i);
        }
        if (resizeDPI.length()>0){
            int i = Integer.parseInt(this.resizeDPI);
            r[2][1] = String.valueOf(i);
        }

        // Overwrites the default "on" either way, so the result always follows resizeProportion.
        if (this.resizeProportion){
            r[3][1] = "on";
        } else{
            r[3][1] = "off";
        }
        return r;
    }

    /**
     * These are the name of the resize store and the keys inside it. Renaming any of them leaves
     * earlier saved values unread.
     */
    private final String PREFERENCES_RESIZE = "resize";
    private final String PREFERENCES_RESIZE_EN_RESIZE = "en_resize";
    private final String PREFERENCES_RESIZE_WIDTH = "resizeWidth";
    private final String PREFERENCES_RESIZE_HEIGTH = "resizeHeigth";
    private final String PREFERENCES_RESIZE_DPI = "resizeDPI";
    private final String PREFERENCES_RESIZES_PROPORTION = "resizeProportion";

    /**
     * Serves as both the name of the per-format store (upper-cased) and the prefix of its keys.
     */
    private final String PREFERENCES_IMAGE = "settings_image";

    public String[][] arr_config_bmp= {{"bpp", "24"},{"rows", "bottom_top"},{"quant", "8"},{"dither", "no"}};
    /**
     * Entry 0 is the colour depth; the rest are size flags that SettingsICO reads by position, so
     * reordering rows changes which sizes are sent.
     */
    public String[][] arr_config_ico={{"Color", "32"},{"16","1"},{"32","1"},{"48","0"},{"64","0"},{"128","0"},{"256","0"}};
    public String[][] arr_config_eps={{"bpp", "24"},{"thumbnail","on"}};
    public String[][] arr_config_dds={{"format", "R8G8B8"},{"mipmap","no"}};
    /**
     * A null table makes getSettings return null, so Init and SaveSettings skip the format.
     */
    public String[][] arr_config_exr=null;
    public String[][] arr_config_gif={{"colors", "255"},{"quant","8"},{"dither","on"},{"interlace","on"}};
    /**
     * Two rows are both named thumbnail, so they share one preference key. Init loads the same
     * stored value into both, and in SaveSettings the later row's value is written last.
     */
    public String[][] arr_config_jpg={{"bpp", "24"},{"quality","85"},{"mode","progressive"},{"sample","111"},{"lossl_pred","-1"},{"interleaved","opt_huff"},{"thumbnail","exif"},{"thumbnail","iptc"}};
    public String[][] arr_config_mng=null;
    public String[][] arr_config_pcx=null;
    public String[][] arr_config_png={{"bpp",  "24"},{"compression","5"},{"quant","8"},{"dither","no"},{"use_alpha_for_indexed", "no"}};
    public String[][] arr_config_psd=null;
    public String[][] arr_config_tga=null;
    public String[][] arr_config_tiff=null;
    public String[][] arr_config_pdf={{"bpp", "24"},{"compression","LZW"},{"multipage","as_is"},{"pdfa", "off"}};
    /**
     * Sets the order Init walks through. Entries with no table in getSettings load nothing.
     */
    private final String[] formats = {"JPG","DDS","BMP","EPS","EXR","GIF","ICO","MNG","PCX","PNG","PSD","PDF","SVG","TGA","TIFF","VTF"};
    private boolean en_resize=false;
    private String resizeWidth = "0";
    private String resizeHeigth = "0";
    private String resizeDPI="0";
    private boolean resizeProportion = true;

    public String[] getFormats() {
        return formats;
    }
    /**
     * Returns the live array, not a copy, so a caller's edits change what Settings* sends and what
     * SaveSettings stores. Matching is case-sensitive: "jpg" gives null, as do unknown formats.
     */
    public String[][] getSettings(String format) {
        String[][] sets = null;
        if (format.equals("JPG")) {
            sets = arr_config_jpg;
        }
        if (format.equals("DDS")) {
            sets = arr_config_dds;
        }
        if (format.equals("PNG")) {
            sets = arr_config_png;
        }
        if (format.equals("PDF")) {
            sets = arr_config_pdf;
        }
        if (format.equals("TIFF")) {
            sets = arr_config_tiff;
        }
        if (format.equals("GIF")) {
            sets = arr_config_gif;
        }
        if (format.equals("BMP")) {
            sets = arr_config_bmp;
        }
        if (format.equals("EPS")) {
            sets = arr_config_eps;
        }
        if (format.equals("EXR")) {
            sets = arr_config_exr;
        }
        if (format.equals("ICO")) {
            sets = arr_config_ico;
        }
        if (format.equals("MNG")) {
            sets = arr_config_mng;
        }
        if (format.equals("PCX")) {
            sets = arr_config_pcx;
        }
        if (format.equals("PSD")) {
            sets = arr_config_psd;
        }
        if (format.equals("TGA")) {
            sets = arr_config_tga;
        }
        return sets;
    }
    /**
     * Writes every option of the format under the keys Init reads, then applies once. Nothing is
     * written when the table is null.
     */
    public void SaveSettings(String format){
        String[][] ptr=getSettings(format);
        if (ptr != null) {
            for (String[] sets:ptr){
                String preference = PREFERENCES_IMAGE+"_"+format+"_" + sets[0];
                preference = preference.toUpperCase();
                editor_image.putString(preference, sets[1]);
            }
            editor_image.apply();
        }
    }
}
