/*
 * Tests each format's settings screen and the resize screen, starting them as the configure
 * buttons of MainActivity do. open or start takes the intent MainActivity started, builds that
 * activity from it and idles the looper. press then clicks a button on the screen and hands its
 * result back to MainActivity.onActivityResult. stored reads the saved values through a new
 * ImageConverter, so the checks cover what was persisted and not only what is in memory. The last
 * test only builds pdfview and checks its orientation and layout.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebookconverter.utils.ImageConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
    private MainActivity main;
    private ConverterApp app;
    /**
     * The request that open or start consumed; press answers this same request, so each screen
     * must be opened before it is pressed.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (ConverterApp) main.getApplicationContext();
    }

    /** Opens the settings screen of format as MainActivity's configure button does. */
    private Activity open(String format) {
        // The output format decides which screen class the CONFIG case of RunAction starts.
        app.setOutput_format(format);
        main.findViewById(R.id.configureImage).performClick();
        return start();
    }

    private Activity start() {
        request = shadowOf(main).getNextStartedActivityForResult();
        // The activity class comes from the intent's component, so the test follows whichever
        // screen MainActivity chose. Idling runs work posted while the screen is set up.
        Activity screen = Robolectric.buildActivity(screenClass(request.intent), request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // A component naming a class that does not exist fails the test instead of being
            // skipped.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the screen's button and hands its answer back to MainActivity. */
    private void press(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Every tested button must finish its screen; its result code and intent then go to
        // MainActivity as the system would deliver them.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Idling lets selection callbacks that go through the main looper fire before the next
        // assertion reads dependent widgets.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int selected(Activity screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getSelectedItemPosition();
    }

    private static boolean checked(Activity screen, int box) {
        return ((CheckBox) screen.findViewById(box)).isChecked();
    }

    /** The values a new ImageConverter reads back from the preferences. */
    private String[] stored(String format) {
        // Each call builds a new converter, so only values that were saved show up here.
        String[][] rows = new ImageConverter(app).getSettings(format);
        String[] values = new String[rows.length];
        for (int i = 0; i < rows.length; i++) values[i] = rows[i][1];
        return values;
    }

    @Test
    public void jpgScreenEditsQualityModeAndDepth() {
        Activity screen = open("JPG");
        // The quality label is the bar's progress plus 25: 60 shows "85", and the later 75 is
        // saved as "100".
        assertEquals(60, ((SeekBar) screen.findViewById(R.id.barQuality)).getProgress());
        assertEquals("85", ((TextView) screen.findViewById(R.id.textQuality)).getText().toString());
        assertEquals(1, selected(screen, R.id.Spinner_compression));
        assertEquals(3, selected(screen, R.id.spinner_bpp));

        // Back returns nothing and changes nothing.
        press(screen, R.id.back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("85", stored("JPG")[1]);

        screen = open("JPG");
        ((SeekBar) screen.findViewById(R.id.barQuality)).setProgress(75);
        select(screen, R.id.Spinner_compression, 0);
        // Choosing compression 0 moves the depth spinner to position 1 by itself, before the test
        // sets it to 2.
        assertEquals(1, selected(screen, R.id.spinner_bpp));
        select(screen, R.id.spinner_bpp, 2);
        press(screen, R.id.convert);
        // Only the first four JPG values are compared.
        assertArrayEquals(new String[]{"8", "100", "baseline", "111"}, java.util.Arrays.copyOf(stored("JPG"), 4));
    }

    @Test
    public void bmpScreenEditsRowsQuantAndDither() {
        Activity screen = open("BMP");
        assertEquals(2, selected(screen, R.id.spinner_bpp));
        assertEquals(0, selected(screen, R.id.spinner_rows));
        assertEquals(0, selected(screen, R.id.spinner_quant));
        assertFalse(checked(screen, R.id.checkBox_dithering));
        // Spinner positions are stored as their values, not as indexes: rows 1 becomes
        // "top_bottom" and quant 3 becomes "5"; the untouched bpp position 2 is stored as "24".
        select(screen, R.id.spinner_rows, 1);
        select(screen, R.id.spinner_quant, 3);
        screen.findViewById(R.id.checkBox_dithering).performClick();
        press(screen, R.id.convert);
        assertArrayEquals(new String[]{"24", "top_bottom", "5", "yes"}, stored("BMP"));
    }

    @Test
    public void ddsScreenEditsSurfaceAndMipmap() {
        Activity screen = open("DDS");
        assertEquals(0, selected(screen, R.id.spinner_surface));
        assertFalse(checked(screen, R.id.checkBox_mipmap));
        // Surface position 10 is stored as "DXT1", and ticking mipmap stores "yes".
        select(screen, R.id.spinner_surface, 10);
        screen.findViewById(R.id.checkBox_mipmap).performClick();
        press(screen, R.id.convert);
        assertArrayEquals(new String[]{"DXT1", "yes"}, stored("DDS"));
    }

    @Test
    public void gifScreenEditsColorsAndInterlace() {
        Activity screen = open("GIF");
        assertEquals(253, ((SeekBar) screen.findViewById(R.id.barColor)).getProgress());
        assertTrue(checked(screen, R.id.checkBox_dithering));
        assertTrue(checked(screen, R.id.CheckBoxInterlaced));
        ((SeekBar) screen.findViewById(R.id.barColor)).setProgress(14);
        // The colour label is the bar's progress plus 2, so 14 shows "16" and is saved as "16";
        // the default progress of 253 stands for 255.
        assertEquals("16", ((TextView) screen.findViewById(R.id.textColor)).getText().toString());
        screen.findViewById(R.id.CheckBoxInterlaced).performClick();
        press(screen, R.id.convert);
        // Dithering stays "on" because only the interlace box was clicked, which turns it "off".
        assertArrayEquals(new String[]{"16", "8", "on", "off"}, stored("GIF"));
    }

    @Test
    public void icoScreenEditsDepthAndSizes() {
        Activity screen = open("ICO");
        assertTrue(((RadioButton) screen.findViewById(R.id.colorICO32)).isChecked());
        assertTrue(checked(screen, R.id.sizeICO16) && checked(screen, R.id.sizeICO32));
        assertFalse(checked(screen, R.id.sizeICO256));
        screen.findViewById(R.id.colorICO8).performClick();
        screen.findViewById(R.id.sizeICO16).performClick();
        screen.findViewById(R.id.sizeICO256).performClick();
        // The ICO screen has its own confirm button, convertICO. The saved rows put depth first
        // and then one 0/1 flag per size, so unticking 16 and ticking 256 gives rows 1 and 6 as
        // "0" and "1".
        press(screen, R.id.convertICO);
        assertArrayEquals(new String[]{"8", "0", "1", "0", "0", "0", "1"}, stored("ICO"));
    }

    @Test
    public void pngScreenEnablesIndexedOptions() {
        Activity screen = open("PNG");
        assertEquals(3, selected(screen, R.id.spinner_bpp));
        assertEquals(5, selected(screen, R.id.spinner_compression));
        // Dithering is disabled at depth position 3 and enabled at position 4, so the order
        // matters: the box can only be clicked after the depth changes.
        assertFalse(screen.findViewById(R.id.checkBox_dithering).isEnabled());
        select(screen, R.id.spinner_bpp, 4);
        assertTrue(screen.findViewById(R.id.checkBox_dithering).isEnabled());
        screen.findViewById(R.id.checkBox_dithering).performClick();
        select(screen, R.id.spinner_quant, 4);
        press(screen, R.id.convert);
        assertArrayEquals(new String[]{"8", "5", "4", "yes", "no"}, stored("PNG"));
    }

    @Test
    public void pdfScreenEditsCompressionPagesAndPdfa() {
        Activity screen = open("PDF");
        assertEquals(0, selected(screen, R.id.spinner_compression));
        assertEquals(1, selected(screen, R.id.spinner_multipage));
        select(screen, R.id.spinner_compression, 1);
        select(screen, R.id.spinner_multipage, 0);
        screen.findViewById(R.id.checkBox_PDFA).performClick();
        press(screen, R.id.convert);
        // Compression 1 is saved as "FLAT", multipage 0 as "separate_pages", and the ticked PDF/A
        // box as "yes"; the depth keeps "24".
        assertArrayEquals(new String[]{"24", "FLAT", "separate_pages", "yes"}, stored("PDF"));
    }

    @Test
    public void resizeScreenKeepsWidthHeightAndDpi() {
        // The resize button stays disabled until the resize box is ticked, as EnableResize does in
        // MainActivity.
        main.findViewById(R.id.en_rz).performClick();
        main.findViewById(R.id.configureResize).performClick();
        Activity screen = start();
        assertEquals("0", ((EditText) screen.findViewById(R.id.resizeWidth)).getText().toString());
        assertTrue(checked(screen, R.id.checkBox_proportion));
        ((EditText) screen.findViewById(R.id.resizeWidth)).setText("640");
        ((EditText) screen.findViewById(R.id.resizeHeight)).setText("480");
        ((EditText) screen.findViewById(R.id.resizeDPI)).setText("");
        screen.findViewById(R.id.checkBox_proportion).performClick();
        press(screen, R.id.convert);

        ImageConverter img = app.getImg();
        assertTrue(img.isResize());
        assertArrayEquals(new String[]{"width", "640"}, img.Resize()[0]);
        assertArrayEquals(new String[]{"height", "480"}, img.Resize()[1]);
        // SettingsResize produces multipart form fields separated by CRLF, so each check matches a
        // field name, a blank line and the value.
        assertTrue(img.SettingsResize().contains("name=\"dpi\"\r\n\r\n0\r\n"));
        assertTrue(img.SettingsResize().contains("name=\"keep_prop\"\r\n\r\noff\r\n"));
        // After a restart the cleared DPI reads back as 0.
        ImageConverter restarted = new ImageConverter(app);
        assertEquals("640", restarted.getResizeWidth());
        restarted.setEn_resize(true);
        assertTrue(restarted.SettingsResize().contains("name=\"dpi\"\r\n\r\n0\r\n"));
    }

    @Test
    public void pdfviewShowsItsLayout() {
        // pdfview is started directly with a PDF extra, without going through MainActivity.
        pdfview view = Robolectric.buildActivity(pdfview.class, new Intent(app, pdfview.class).putExtra("PDF", "/sdcard/a.pdf")).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, view.getRequestedOrientation());
        assertEquals(1, ((ViewGroup) view.findViewById(android.R.id.content)).getChildCount());
    }
}
