/*
 * Drives EraserActivity under Robolectric: a test bitmap is written to a PNG in the cache folder
 * and the editor is launched with that file's URI as a string extra. The tests check how the image
 * is fitted, the failure result for unreadable input, the help dialog, background cycling, and
 * leaving by back key or button. The start and solid helpers are shared with the view tests in the
 * same package.
 */
package com.dalvaria.particle.dispersion.effect.Eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;

import com.dalvaria.particle.dispersion.effect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest
{
    /** Starts the editor as a host does, on a PNG file of the bitmap. */
    static EraserActivity start(Bitmap bitmap) throws IOException
    {
        // Every call writes the same file name, so a later start overwrites the image of an
        // earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless and keeps alpha, so the activity reads back exactly these pixels;
            // the quality argument has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup runs create, start, resume and visible, so the views, buttons and any first-run
        // dialog exist when the test gets the activity.
        return Robolectric.buildActivity(EraserActivity.class, intentFor(Uri.fromFile(file))).setup().get();
    }

    private static Intent intentFor(Uri uri)
    {
        return new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class).putExtra("ImageUri", uri.toString());
    }

    static Bitmap solid(int width, int height, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void opensImageFittedIntoDrawingArea() throws IOException
    {
        // The drawing area is 320 x 280 (470 less the two bars): a 2:1 image is width-bound.
        EraserActivity activity = start(solid(200, 100, Color.RED));

        // 200 x 100 scaled to the 320 wide area is a factor of 1.6, so the height becomes 100 x
        // 1.6 = 160, which fits under 280.
        assertEquals(320, activity.sourceBitmap.getWidth());
        assertEquals(160, activity.sourceBitmap.getHeight());
        assertSame(activity.eraserView, activity.mainLayout.getChildAt(0));
        // The centre of the fitted image shows the editor starts with the unchanged red.
        assertEquals(Color.RED, activity.eraserView.saveResult().getPixel(160, 80));
    }

    @Test
    public void missingOrUnreadableImageEndsWithCode1234() throws IOException
    {
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png"));
        // Only create runs, and when the file does not exist the activity is already finishing
        // with code 1234 after it.
        Activity activity = Robolectric.buildActivity(EraserActivity.class, intentFor(missing)).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(1234, shadowOf(activity).getResultCode());

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text))
        {
            // A file with a .png name but text content covers a file that opens but cannot be
            // decoded.
            out.write("not an image".getBytes());
        }
        activity = Robolectric.buildActivity(EraserActivity.class, intentFor(Uri.fromFile(text))).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(1234, shadowOf(activity).getResultCode());
    }

    @Test
    public void helpShowsOnFirstOpenOnlyAndOnHelpButton() throws IOException
    {
        start(solid(10, 10, Color.RED));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btn_gotit).performClick();
        assertFalse(help.isShowing());

        // The dialog count stays 1 after a second launch, so the help opens by itself only the
        // first time.
        EraserActivity second = start(solid(10, 10, Color.RED));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        second.helpButton.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void colorButtonCyclesBackground() throws IOException
    {
        EraserActivity activity = start(solid(10, 10, Color.RED));

        // Each click steps backgroundMode 0, 1, 2 and round to 0: white, black, then a background
        // that is no plain colour.
        activity.colorButton.performClick();
        assertEquals(1, activity.backgroundMode);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        activity.colorButton.performClick();
        assertEquals(2, activity.backgroundMode);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        activity.colorButton.performClick();
        assertEquals(0, activity.backgroundMode);
        assertFalse(activity.mainLayout.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void backAsksBeforeLeavingAndBackButtonLeaves() throws IOException
    {
        EraserActivity activity = start(solid(10, 10, Color.RED));

        pressBack(activity);
        assertTrue(activity.popupDialog.isShowing());
        // No closes the question and keeps the editor open; yes finishes it.
        activity.popupDialog.findViewById(R.id.btn_no).performClick();
        assertFalse(activity.popupDialog.isShowing());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        activity.popupDialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());

        EraserActivity other = start(solid(10, 10, Color.RED));
        // The on-screen back button finishes at once, with no question asked.
        other.backButton.performClick();
        assertTrue(other.isFinishing());
    }

    private static void pressBack(Activity activity)
    {
        // Both key down and key up are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
