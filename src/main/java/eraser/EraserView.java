package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.dalvaria.particle.dispersion.effect.Eraser.EraserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing view of EraserActivity. It shows the image centred in its area, with erased pixels
 * see-through so that the background behind the view shows, and edits it by brush strokes and
 * magic wand taps. Each stroke, tap and mirror is one undo step; moving and zooming are not.
 */
public class EraserView extends View
{
    /**
     * Mode 0 is not among these: steps use it for the starting image and for mirrors, so no magic
     * drop ever matches them.
     */
    public static final int MODE_ERASE = 1;
    public static final int MODE_UNERASE = 2;
    public static final int MODE_MAGIC_REMOVE = 3;
    public static final int MODE_MAGIC_RESTORE = 4;
    public static final int MODE_POSITION = 5;

    /**
     * One state of the history: the edited pixels, whether they are mirrored, and for a magic tap
     * its mode and the tapped image pixel, so that the tap can be run again with a new threshold.
     */
    private static class Step
    {
        final Bitmap image;
        final boolean mirrored;
        final int mode;
        final Point tap;

        Step(Bitmap image, boolean mirrored, int mode, Point tap)
        {
            this.image = image;
            this.mirrored = mirrored;
            this.mode = mode;
            this.tap = tap;
        }
    }

    private final Bitmap original;
    private final Bitmap mirroredOriginal;
    private Bitmap image;
    private boolean mirrored;
    /** Maps image pixels to the view: the centring, then the user's moves and zooms. */
    private final Matrix imageMatrix = new Matrix();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Step> steps = new ArrayList<>();
    private int currentStep = 0;
    private Step droppedMagicStep;
    private int mode = MODE_ERASE;
    private int eraseOffset = 40;
    private int magicThreshold = 0;
    private boolean stroking;
    private float lastX, lastY, lastDistance;

    public EraserView(Context context, Bitmap bitmap, int imageWidth, int imageHeight, int screenWidth, int screenHeight)
    {
        super(context);
        // The unedited pixels, kept apart from the edits, which unerase and the magic tap read
        // from.
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Made once here, so that unerase after a mirror brings back the flipped original without
        // flipping on every stroke.
        mirroredOriginal = flip(original);
        // The only bitmap that strokes and taps draw into; it must be mutable.
        image = original.copy(Bitmap.Config.ARGB_8888, true);
        // Centres the image with no scaling, e.g. a 200 wide image on a 320 wide screen starts at
        // x 60.
        imageMatrix.setTranslate((screenWidth - imageWidth) / 2f, (screenHeight - imageHeight) / 2f);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        // Step 0 holds the original itself; restore always copies a step, so it is never drawn
        // into.
        steps.add(new Step(original, false, 0, null));
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public int getMode()
    {
        return mode;
    }

    /** The brush width, in screen pixels. */
    public void setEraseOffset(int eraseOffset)
    {
        this.eraseOffset = eraseOffset;
    }

    /** The largest difference of any colour channel that a magic tap takes in. */
    public void setMagicThreshold(int magicThreshold)
    {
        this.magicThreshold = magicThreshold;
    }

    /** Drops the area of the latest step when it is a magic remove tap; refreshMask runs it again. */
    public void clearMagicSelection()
    {
        dropLatestMagicStep(MODE_MAGIC_REMOVE);
    }

    /** Drops the area of the latest step when it is a magic restore tap; refreshMask runs it again. */
    public void clearMagicRestore()
    {
        dropLatestMagicStep(MODE_MAGIC_RESTORE);
    }

    private void dropLatestMagicStep(int magicMode)
    {
        // Only the step at the current position counts, never one further back or on the redo
        // side.
        if (steps.get(currentStep).mode != magicMode)
            return;
        droppedMagicStep = steps.get(currentStep);
        currentStep--;
        // Removing the tap and any redo steps lets the re-run tap take the same place, so a
        // threshold change stays one undo step.
        steps.subList(currentStep + 1, steps.size()).clear();
        restore(steps.get(currentStep));
    }

    /** Runs a dropped magic tap again from the same pixel with the current threshold. */
    public void refreshMask()
    {
        if (droppedMagicStep != null)
        {
            Step dropped = droppedMagicStep;
            droppedMagicStep = null;
            // The tap is kept in image pixels, so moves and zooms since then do not shift it.
            magicTap(dropped.tap.x, dropped.tap.y, dropped.mode);
        }
        invalidate();
    }

    /** Flips the image, with its erasures, left to right. */
    public void mirrorImage()
    {
        // Flips the edited pixels; source() follows the new mirrored flag, so unerase matches.
        image = flip(image);
        mirrored = !mirrored;
        addStep(0, null);
    }

    public void undo()
    {
        if (canUndo())
            restore(steps.get(--currentStep));
    }

    public void redo()
    {
        if (canRedo())
            restore(steps.get(++currentStep));
    }

    public boolean canUndo()
    {
        return currentStep > 0;
    }

    public boolean canRedo()
    {
        return currentStep < steps.size() - 1;
    }

    /** A copy of the image as edited, or null when every pixel is erased. */
    public Bitmap saveResult()
    {
        int[] pixels = pixels(image);
        for (int pixel : pixels)
        {
            if (Color.alpha(pixel) != 0)
                return image.copy(Bitmap.Config.ARGB_8888, false);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(image, imageMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mode == MODE_POSITION)
        {
            moveOrZoom(event);
            return true;
        }
        // Touches act on the image pixel under the finger, wherever the image has been moved to.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Magic modes act on the down only; stroking stays false, so the up adds no second
                // step.
                if (mode == MODE_MAGIC_REMOVE || mode == MODE_MAGIC_RESTORE)
                {
                    magicTap((int) point[0], (int) point[1], mode);
                } else
                {
                    stroking = true;
                    // A zero-length line with a round cap, so a tap without moving still leaves a
                    // round spot.
                    drawBrush(point[0], point[1], point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroking)
                    drawBrush(lastX, lastY, point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroking)
                {
                    stroking = false;
                    // The whole stroke, however many moves, becomes one step when the finger lifts
                    // or the gesture is cancelled.
                    addStep(mode, null);
                }
                break;
        }
        // Kept in image pixels here, while moveOrZoom keeps view pixels; each mode starts from its
        // own down, so the two never mix.
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    /** One finger moves the image, two fingers pinch-zoom it around their midpoint. */
    private void moveOrZoom(MotionEvent event)
    {
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1)
        {
            float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // The first two-finger event only records the distance; the check also keeps a zero
            // from being divided by.
            if (action == MotionEvent.ACTION_MOVE && lastDistance > 0)
            {
                // Example: fingers at 100 and 140 moving to 80 and 160 double the scale around x
                // 120, and the unmoved midpoint adds no translation.
                imageMatrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                imageMatrix.postTranslate(midX - lastX, midY - lastY);
            }
            lastX = midX;
            lastY = midY;
            lastDistance = distance;
            if (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2)
            {
                // The finger left on the screen goes on moving the image from where it is.
                int remaining = 1 - event.getActionIndex();
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Keeps a later two-finger move from scaling against a stale distance.
                lastDistance = 0;
            }
        } else
        {
            if (action == MotionEvent.ACTION_MOVE)
                imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            lastDistance = 0;
        }
        invalidate();
    }

    /** Erases, or in unerase mode brings back, a round line between two image points. */
    private void drawBrush(float fromX, float fromY, float toX, float toY)
    {
        // The width is set in screen pixels and divided by the zoom; at zoom 2 a 40 px brush draws
        // 20 image pixels wide.
        brushPaint.setStrokeWidth(eraseOffset / imageMatrix.mapRadius(1));
        if (mode == MODE_ERASE)
        {
            brushPaint.setShader(null);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else
        {
            // The shader reads the original at the same pixel, because the line is drawn in image
            // coordinates; SRC also copies its alpha back.
            brushPaint.setShader(new BitmapShader(source(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        new Canvas(image).drawLine(fromX, fromY, toX, toY, brushPaint);
    }

    /**
     * Erases, or in restore mode brings back, the connected area around the tapped pixel whose
     * colours in the original image are within the threshold of the tapped pixel's.
     */
    private void magicTap(int x, int y, int magicMode)
    {
        int width = image.getWidth(), height = image.getHeight();
        // A tap outside the image changes nothing and adds no step.
        if (x < 0 || y < 0 || x >= width || y >= height)
            return;
        // Colours are compared in the original, not the edited image, so areas already erased
        // still join what lies around them.
        int[] source = pixels(source());
        int[] pixels = pixels(image);
        int seed = source[y * width + x];
        boolean[] seen = new boolean[source.length];
        // A pixel is marked seen when pushed, so each is pushed at most once and the stack cannot
        // overflow.
        int[] stack = new int[source.length];
        int top = 0;
        stack[top++] = y * width + x;
        seen[y * width + x] = true;
        while (top > 0)
        {
            int i = stack[--top];
            pixels[i] = magicMode == MODE_MAGIC_REMOVE ? Color.TRANSPARENT : source[i];
            // Left and right stop at the row edges instead of wrapping; up and down past the edges
            // fall outside the range checked below.
            int[] neighbours = {i % width > 0 ? i - 1 : -1, i % width < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours)
            {
                if (n >= 0 && n < source.length && !seen[n] && isNear(source[n], seed))
                {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        addStep(magicMode, new Point(x, y));
    }

    private boolean isNear(int color, int seed)
    {
        // All four channels, alpha included, must be within the threshold; at 0 only the exact
        // seed colour matches, and a red of 235 against 255 needs at least 20.
        for (int shift = 0; shift < 32; shift += 8)
        {
            if (Math.abs(((color >>> shift) & 0xFF) - ((seed >>> shift) & 0xFF)) > magicThreshold)
                return false;
        }
        return true;
    }

    /** A new step drops the redo steps, and reaches the running editor's undo and redo buttons. */
    private void addStep(int stepMode, Point tap)
    {
        steps.subList(currentStep + 1, steps.size()).clear();
        // An immutable copy, so later drawing into image cannot change the history.
        steps.add(new Step(image.copy(Bitmap.Config.ARGB_8888, false), mirrored, stepMode, tap));
        currentStep++;
        invalidate();
        // The instanceof check is also false when no editor is running.
        if (EraserActivity.currentActivity instanceof EraserActivity)
        {
            ((EraserActivity) EraserActivity.currentActivity).updateUndoButton();
            ((EraserActivity) EraserActivity.currentActivity).updateRedoButton();
        }
    }

    private void restore(Step step)
    {
        // A mutable copy, so edits after an undo or redo never reach the stored step.
        image = step.image.copy(Bitmap.Config.ARGB_8888, true);
        mirrored = step.mirrored;
        invalidate();
    }

    /** The original pixels, mirrored as the image is. */
    private Bitmap source()
    {
        return mirrored ? mirroredOriginal : original;
    }

    private static Bitmap flip(Bitmap bitmap)
    {
        Bitmap flipped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flipped);
        // Mirrors around the middle, so pixel x lands at width - 1 - x, e.g. 50 goes to 269 at
        // width 320.
        canvas.scale(-1, 1, bitmap.getWidth() / 2f, 0);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return flipped;
    }

    private static int[] pixels(Bitmap bitmap)
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
