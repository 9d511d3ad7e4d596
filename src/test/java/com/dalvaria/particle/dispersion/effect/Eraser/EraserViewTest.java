/*
 * Exercises the editing view by sending synthetic touch events to it and pressing the activity's
 * buttons, then reading pixels back from saveResult. The tests cover brush erase and unerase at
 * two sizes, magic taps and their re-run with a new threshold, moving and pinch-zooming, mirroring
 * with undo and redo, reset, saving by MediaStore or the older folder route, and the
 * nothing-to-save case. Image coordinates in the asserts are traced through the view's moves,
 * zooms and flips.
 */
package com.dalvaria.particle.dispersion.effect.Eraser;

import static com.dalvaria.particle.dispersion.effect.Eraser.EraserActivityTest.solid;
import static com.dalvaria.particle.dispersion.effect.Eraser.EraserActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.dalvaria.particle.dispersion.effect.R;

import eraser.EraserView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor jobs, through EraserActivity as it joins its EraserView. The images fill the
 * 320 x 280 drawing area exactly, so an image pixel starts under the same view pixel.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserViewTest
{
    private static void touch(View view, int action, float x, float y)
    {
        // Builds a one-pointer event at view coordinates; the zero times and meta state do not
        // matter, since the view reads only the action and the positions.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void stroke(View view, float fromX, float fromY, float toX, float toY)
    {
        // Down, one move and up make exactly one undo step in a brush mode; with from equal to to,
        // the round cap leaves a dot as wide as the brush.
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static int pixel(EraserActivity activity, int x, int y)
    {
        // saveResult is null once every pixel is erased, so this helper only works while some
        // pixel is left.
        return activity.eraserView.saveResult().getPixel(x, y);
    }

    private static Bitmap halves(int left, int right)
    {
        Bitmap bitmap = solid(320, 280, left);
        // Columns 0 to 159 keep the left colour and 160 to 319 take the right one.
        for (int x = 160; x < 320; x++)
            for (int y = 0; y < 280; y++)
                bitmap.setPixel(x, y, right);
        return bitmap;
    }

    @Test
    public void strokeErasesAndUneraseBringsBackWithTheChosenBrush() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));

        stroke(activity.eraserView, 50, 50, 150, 50);
        // The default brush is 40 pixels wide, so it clears 20 pixels either side of the line at y
        // 50: y 65 is gone, and y 75, 25 away, stays.
        assertEquals(0, Color.alpha(pixel(activity, 100, 50)));
        assertEquals(0, Color.alpha(pixel(activity, 100, 65)));
        assertEquals(Color.RED, pixel(activity, 100, 75));

        activity.uneraseSubButton.performClick();
        stroke(activity.eraserView, 50, 50, 150, 50);
        // Unerase paints from the original, so the same stroke restores the red it removed.
        assertEquals(Color.RED, pixel(activity, 100, 50));
        assertEquals(Color.RED, pixel(activity, 100, 65));

        activity.brushSize4Button.performClick();
        activity.eraseSubButton.performClick();
        stroke(activity.eraserView, 50, 200, 150, 200);
        // With the larger brush, y 245 is 45 from the line and erased while y 255 at 55 stays, so
        // the half width lies between those.
        assertEquals(0, Color.alpha(pixel(activity, 100, 245)));
        assertEquals(Color.RED, pixel(activity, 100, 255));
    }

    @Test
    public void magicTapTakesTheConnectedAreaWithinTheThreshold() throws IOException
    {
        // Red, near red, blue, then red again beyond the blue.
        int nearRed = Color.rgb(235, 0, 0);
        Bitmap bitmap = halves(Color.BLUE, Color.RED);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 280; y++)
                bitmap.setPixel(x, y, x < 50 ? Color.RED : nearRed);
        EraserActivity activity = start(bitmap);

        activity.magicButton.performClick();
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, 20, 20);
        // At threshold 0 only exact red joins the tap, so columns 0 to 49 go while the near red
        // from column 50 stays.
        assertEquals(0, Color.alpha(pixel(activity, 20, 20)));
        assertEquals(nearRed, pixel(activity, 70, 20));
        assertEquals(Color.BLUE, pixel(activity, 120, 20));
        assertEquals(Color.RED, pixel(activity, 250, 20));

        // setProgress alone does not call onStopTrackingTouch, so the test calls it by hand as the
        // end of a drag would.
        activity.magicSeekBar.setProgress(30);
        shadowOf(activity.magicSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.magicSeekBar);
        // Near red differs from red by 20 in one channel and now joins; blue still stops the fill,
        // so the red beyond it, not connected, stays.
        assertEquals(0, Color.alpha(pixel(activity, 70, 20)));
        assertEquals(Color.BLUE, pixel(activity, 120, 20));
        assertEquals(Color.RED, pixel(activity, 250, 20));

        // The re-run tap stays one step.
        activity.eraserView.undo();
        // One undo leaves nothing more to undo, so the history holds the opening state and a
        // single tap.
        assertFalse(activity.eraserView.canUndo());
        activity.eraserView.redo();

        activity.magicRestoreButton.performClick();
        // Restore takes colours from the original, so the tapped pixel, already transparent in the
        // image, still seeds the fill with red and gets it back.
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals(Color.RED, pixel(activity, 20, 20));
        assertEquals(0, Color.alpha(pixel(activity, 70, 20)));
    }

    @Test
    public void afterADragAStrokeErasesWhereTheImageNowIs() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));

        activity.positionButton.performClick();
        // In position mode the drag shifts the image 30 view pixels right and adds no undo step.
        stroke(activity.eraserView, 100, 100, 130, 100);
        assertFalse(activity.eraserView.canUndo());

        activity.eraseButton.performClick();
        stroke(activity.eraserView, 100, 100, 100, 100);
        // View x 100 now lies over image x 70, so the dot clears there; image x 100 sits under
        // view x 130, 30 away, beyond the 20 pixel half width.
        assertEquals(0, Color.alpha(pixel(activity, 70, 100)));
        assertEquals(Color.RED, pixel(activity, 100, 100));
    }

    @Test
    public void pinchZoomsAroundTheFingers() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));
        activity.positionButton.performClick();

        // Two fingers at x 100 and 140 move apart to 80 and 160: twice as near, around x 120.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        float[][] moves = {{100, 140}, {100, 140}, {80, 160}};
        // The second event adds pointer index 1, shifted into the action's index bits; the third
        // moves both fingers.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++)
        {
            int count = i == 0 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++)
            {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = moves[i][p];
                coords[p].y = 100;
            }
            // Down records x 100; pointer down only records midpoint 120 and distance 40; the move
            // to distance 80 scales by 2 around x 120, and since the midpoint stays put there is
            // no pan.
            activity.eraserView.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }

        // View x 200 is now image x 160; a 40 px brush is 20 image pixels wide there.
        activity.eraseButton.performClick();
        stroke(activity.eraserView, 200, 100, 200, 100);
        assertEquals(0, Color.alpha(pixel(activity, 160, 100)));
        // Image x 168 is 8 from the dot's centre, inside the 10 pixel half width, while 173 is 13
        // away.
        assertEquals(0, Color.alpha(pixel(activity, 168, 100)));
        assertEquals(Color.RED, pixel(activity, 173, 100));
    }

    @Test
    public void mirrorUndoAndRedoWithButtonsFollowingTouchEdits() throws IOException
    {
        EraserActivity activity = start(halves(Color.RED, Color.BLUE));
        EraserView view = activity.eraserView;

        stroke(view, 50, 50, 50, 50);
        assertTrue(activity.undoButton.isEnabled());

        activity.mirrorButton.performClick();
        // Mirroring maps column x to 319 minus x, so the dot at 50 moves to 269 and the blue right
        // half now covers 50.
        assertEquals(0, Color.alpha(pixel(activity, 269, 50)));
        assertEquals(Color.BLUE, pixel(activity, 50, 50));
        // Unerase brings back the mirrored original.
        activity.uneraseSubButton.performClick();
        stroke(view, 269, 50, 269, 50);
        assertEquals(Color.RED, pixel(activity, 269, 50));

        // The first undo drops the unerase, the second the mirror, putting the dot back at 50 and
        // blue back at 269; the third reaches the opening state.
        activity.undoButton.performClick();
        assertEquals(0, Color.alpha(pixel(activity, 269, 50)));
        activity.undoButton.performClick();
        assertEquals(0, Color.alpha(pixel(activity, 50, 50)));
        assertEquals(Color.BLUE, pixel(activity, 269, 50));
        assertTrue(activity.redoButton.isEnabled());
        activity.undoButton.performClick();
        assertEquals(Color.RED, pixel(activity, 50, 50));
        assertFalse(activity.undoButton.isEnabled());

        activity.redoButton.performClick();
        assertEquals(0, Color.alpha(pixel(activity, 50, 50)));
        // A new step drops the redo steps.
        stroke(view, 100, 100, 100, 100);
        assertFalse(view.canRedo());
        assertFalse(activity.redoButton.isEnabled());
    }

    @Test
    public void resetBringsBackTheOriginalOnYesOnly() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));
        stroke(activity.eraserView, 50, 50, 50, 50);

        activity.resetButton.performClick();
        activity.popupDialog.findViewById(R.id.btn_no).performClick();
        assertEquals(0, Color.alpha(pixel(activity, 50, 50)));

        EraserView edited = activity.eraserView;
        activity.resetButton.performClick();
        activity.popupDialog.findViewById(R.id.btn_yes).performClick();
        // Yes puts a new view in place of the edited one, with the original pixels and an empty
        // history.
        assertNotSame(edited, activity.eraserView);
        assertEquals(Color.RED, pixel(activity, 50, 50));
        assertFalse(activity.eraserView.canUndo());
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void saveReturnsTheEditedPngThroughMediaStore() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));
        stroke(activity.eraserView, 50, 50, 50, 50);
        Uri saved = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Bytes the activity writes to this content URI are captured in png, so the saved image
        // can be decoded below.
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, png);

        activity.nextButton.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved.toString(), shadowOf(activity).getResultIntent().getStringExtra("ImageUri"));
        Bitmap result = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        // PNG keeps the transparency of the erased dot, while far from it the red remains.
        assertEquals(0, Color.alpha(result.getPixel(50, 50)));
        assertEquals(Color.RED, result.getPixel(200, 200));
    }

    @Test
    public void saveOnOlderAndroidStaysOpenWhenItsFolderCannotBeMade() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file where the app's folder belongs keeps the folder from being made.
        new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).createNewFile();
        // With SDK_INT at Android 9 the save takes the older route through that blocked folder.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);

        activity.nextButton.performClick();

        assertFalse(activity.isFinishing());
        // The failed save leaves the result at its default, cancelled, and the editor stays open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void nothingLeftToSaveStaysOpen() throws IOException
    {
        EraserActivity activity = start(solid(320, 280, Color.RED));
        activity.magicButton.performClick();
        // On a solid image at threshold 0 every pixel matches and is connected, so one tap erases
        // them all and saveResult has nothing to return.
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, 20, 20);

        activity.nextButton.performClick();

        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
