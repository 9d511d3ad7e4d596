/*
 * Lets the user erase the background of one image and hands the edited result back to the calling
 * screen. onCreate decodes the image named by the "ImageUri" intent extra at reduced size and
 * scales it to fit the area between the top and bottom bars. It then hands the image to an
 * EraserView placed in mainLayout, and initViews must run after that view exists because it reads
 * the view's redo state. Every button click goes through onClick, which sets the view's tool mode,
 * brush offset, magic threshold, undo and redo, and keeps the tool panels and highlights in step.
 * The Next button takes the view's result bitmap and saveBitmap writes it as a PNG, puts its
 * location in the result intent and finishes; a load failure in onCreate instead finishes with
 * result code 1234.
 */
package com.dalvaria.particle.dispersion.effect.Eraser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvaria.particle.dispersion.effect.R;

import eraser.EraserView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Registers itself as the click listener of every toolbar and panel button in initViews, so
 * onClick is the single dispatch point for them.
 */
public class EraserActivity extends Activity implements View.OnClickListener
{
    /**
     * These static fields are shared across instances. currentActivity is set in onCreate so other
     * classes can reach the running editor; both are cleared when that editor is destroyed.
     */
    public static Bitmap sourceBitmap;
    public static Activity currentActivity;
    /**
     * Shared by the exit and reset dialogs; each show method dismisses the previous dialog before
     * replacing it, so only one of them is open at a time.
     */
    public Dialog popupDialog;
    /**
     * Bound used to choose the decode sample size, not a hard cap: a longest side of 1400 gives a
     * sample size of 1 and stays 1400 pixels.
     */
    private static int maxImageDimension = 720;
    /**
     * Set only by the pre-Android 10 branch of saveBitmap; it stays null when the image is saved
     * through MediaStore.
     */
    public File outputFile = null;
    ImageButton nextButton;
    ImageButton backButton;
    ImageButton helpButton;
    ImageView colorButton;
    SeekBar magicSeekBar;
    RelativeLayout eraserLayout, magicWandLayout;
    RelativeLayout mainLayout;
    EraserView eraserView;
    double density;
    /**
     * screenHeight is the drawing area between the two bars, not the full display height;
     * imageWidth and imageHeight are the fitted size, reused by the reset dialog so a rebuilt view
     * has the same size.
     */
    int screenWidth, screenHeight, imageWidth, imageHeight, toolbarHeight, bottomBarHeight;
    double imageRatio, screenRatio;
    ImageButton eraseButton, magicButton, mirrorButton, resetButton, positionButton;
    ImageView eraseSubButton, uneraseSubButton, brushSize1Button, brushSize2Button, brushSize3Button, brushSize4Button, magicRemoveButton, magicRestoreButton;
    ImageView undoButton, redoButton;
    boolean isChanged = false;
    /**
     * Holds 0, 1 or 2; onClick advances it and setBackgroundMode applies it.
     */
    int backgroundMode = 0;
    /**
     * Set in onCreate and used by the MediaStore branch of saveBitmap.
     */
    private ContentResolver resolver;
    /**
     * Kept as the raw intent string so the reset dialog can decode the original image again.
     */
    private String imageUri;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Dialog helpDialog;

    /**
     * Builds a new help dialog on each call and replaces the previous reference; it is shown on
     * the first launch from onCreate and again whenever the help button is pressed.
     */
    private void showHelpDialog()
    {
        helpDialog = new Dialog(EraserActivity.this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.help_dialog);
        helpDialog.setCancelable(true); // i.e. can press 'back' key

        // The image's drawable in help_dialog must be an AnimationDrawable, or the cast below
        // throws ClassCastException.
        ImageView helpImage = helpDialog.findViewById(R.id.helpImageview);
        Button gotItButton = helpDialog.findViewById(R.id.btn_gotit);

        gotItButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helpDialog.dismiss();
            }
        });

        // Load the animation using AnimationDrawable
        final AnimationDrawable animationDrawable = (AnimationDrawable) helpImage.getDrawable();
        // Posting defers start() to the image view's message queue instead of calling it directly
        // while the dialog is still being built.
        helpImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                animationDrawable.start();
            }
        });

        helpDialog.show();

    }

    /**
     * Decodes in two passes, reading only the bounds first and then the downsampled pixels.
     * Returns null when the resolver gives no stream or the format cannot be decoded, and lets
     * IOException from opening or closing propagate to the caller.
     */
    private Bitmap loadBitmap(Uri uri) throws IOException
    {
        Bitmap result = null;

        InputStream is = getContentResolver().openInputStream(uri);
        if (is == null)
        {
            return null;
        } else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight but returns
            // no pixels.
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(is, null, options);
            // The bounds pass has consumed this stream, so it is closed here and the URI is opened
            // a second time for the real decode.
            is.close();

            // BitmapFactory leaves both dimensions at -1 when it cannot read the image header.
            if (options.outWidth == -1 || options.outHeight == -1)
            {
                return null;
            } else
            {
                int dim;

                // Only the longer side decides the sample size, so landscape and portrait images
                // are treated alike.
                if (options.outHeight > options.outWidth)
                {
                    dim = options.outHeight;
                } else
                {
                    dim = options.outWidth;
                }

                double sampleSize = 1.0D;

                if (dim > maxImageDimension)
                {
                    // Both operands are ints, so the quotient is truncated before it is widened.
                    // For example, 2000 / 720 gives 2 and 1500 / 720 gives 2, so the factor only
                    // grows at whole multiples of 720.
                    sampleSize = dim / maxImageDimension;
                }

                options = new BitmapFactory.Options();
                // Example: a 3000 by 2000 image gives dim 3000, a factor of 4, inSampleSize 4, and
                // a decoded bitmap of about 750 by 500.
                options.inSampleSize = calculateSampleSize(sampleSize);
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                is = getContentResolver().openInputStream(uri);
                if (is == null)
                {
                    return null;
                } else
                {
                    // decodeStream can still return null here, and the callers treat that as a
                    // load failure.
                    result = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    return result;
                }
            }
        }
    }

    /**
     * Turns the factor into a power of two for inSampleSize, never less than 1.
     */
    private static int calculateSampleSize(double sampleSize)
    {
        // highestOneBit keeps the largest power of two not above the value: 2 gives 2, 3 gives 2,
        // 5 gives 4, 7 gives 4.
        int result = Integer.highestOneBit((int) Math.floor(sampleSize));
        // highestOneBit returns 0 for 0, so a factor below 1 is raised to 1, meaning no
        // downsampling.
        if (result == 0)
        {
            result = 1;
        }

        return result;
    }


    /**
     * Writes the bitmap as a full-quality PNG and, on success, returns its location under the
     * "ImageUri" extra with RESULT_OK and finishes. From Android 10 on it goes through MediaStore;
     * before that it writes a file directly. A null bitmap only shows a toast and keeps the editor
     * open.
     */
    private void saveBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            String curTime;
            // The name has one-second resolution, so two saves in the same second produce the same
            // name; in the direct-file branch the second save overwrites the first.
            DateFormat df = new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy");
            curTime = df.format(new Date());
            // No extension is added here; the MediaStore branch sets the MIME type, and the file
            // branch appends ".png" itself.
            String imagePath = getString(R.string.app_name) + curTime;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                try
                {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imagePath);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                    // The row goes to Pictures under a folder named after the app. requireNonNull
                    // turns a null URI or stream into a NullPointerException, and the IOException
                    // catch below does not cover that.
                    Uri savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(savedUri));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    Objects.requireNonNull(fos).close();
                    Intent resultIntent = new Intent();
                    // Here the extra holds a content URI string, while the file branch stores an
                    // absolute path, so the receiver gets one form or the other depending on the
                    // OS version.
                    resultIntent.putExtra("ImageUri", savedUri + "");
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();


                } catch (IOException e)
                {
                    // Rethrown unchecked, so the activity neither sets a result nor finishes.
                    throw new RuntimeException(e);
                }

            } else
            {
                String root = Environment.getExternalStorageDirectory().toString();
                File appFolder = new File(root + "/" + getString(R.string.app_name));
                // mkdir returns false when the folder already exists, and its result is not
                // checked.
                appFolder.mkdir();

                // Only when external storage is mounted is the file placed in the app folder;
                // otherwise the fixed name below is used under the app's private files directory.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    outputFile = new File(root + "/" + getString(R.string.app_name) + "/" + imagePath + ".png");
                    try
                    {
                        // Creates or truncates the target file empty; a failure is only logged,
                        // and the write below is still attempted.
                        new FileOutputStream(outputFile).close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // Every save in this case reuses the same file name, so each one replaces the
                    // last.
                    outputFile = new File(this.getFilesDir(), "File_");
                }


                try
                {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e)
                {
                    // The file could not be written, so no result is returned and the editor
                    // stays open.
                    e.printStackTrace();
                    Toast.makeText(this, "Could not save", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent resultIntent = new Intent();
                // Here the extra holds an absolute file path rather than a content URI.
                resultIntent.putExtra("ImageUri", outputFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }


        } else
        {
            // Reached when eraserView.saveResult() returns null.
            Toast.makeText(this, "Nothing to save", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the toolbar and panel views and routes their clicks to onClick. It must run after
     * eraserView is created, because updateRedoButton at the end queries it.
     */
    public void initViews()
    {
        eraseButton = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);
        magicButton = findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);
        positionButton = findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);
        mirrorButton = findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(this);
        resetButton = findViewById(R.id.restButton);
        resetButton.setOnClickListener(this);

        eraseSubButton = findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);
        uneraseSubButton = findViewById(R.id.unerase_sub_button);
        uneraseSubButton.setOnClickListener(this);

        brushSize1Button = findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);
        brushSize2Button = findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);
        brushSize3Button = findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);
        brushSize4Button = findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);

        magicSeekBar = findViewById(R.id.magic_seekbar);
        // The seek bar starts at 15, but this is not passed to eraserView, because
        // onProgressChanged does nothing; the view gets a threshold only when dragging stops or
        // through resetMagicThreshold.
        magicSeekBar.setProgress(15);
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // The threshold is applied once, when the finger lifts, instead of on every progress
            // step while dragging.
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                eraserView.setMagicThreshold(seekBar.getProgress());
                // After a threshold change, any existing selection for the current magic mode is
                // cleared, so the next tap works with the new threshold.
                if (eraserView.getMode() == EraserView.MODE_MAGIC_REMOVE)
                    eraserView.clearMagicSelection();
                else if (eraserView.getMode() == EraserView.MODE_MAGIC_RESTORE)
                    eraserView.clearMagicRestore();
                // Redraws the mask after the threshold and selection changes above.
                eraserView.refreshMask();
            }
        });

        magicRemoveButton = findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);
        magicRestoreButton = findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(this);

        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);
        // Only the redo state is set here; the undo button keeps its layout state until the first
        // click runs updateUndoButton.
        updateRedoButton();

        eraserLayout = findViewById(R.id.eraser_layout);
        magicWandLayout = findViewById(R.id.magicWand_layout);

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);
    }

    /**
     * Called before marking one brush size button, so only one of the four shows as selected.
     */
    public void clearBrushSizeSelection()
    {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    /**
     * Returns the three tool buttons to their normal images before the caller highlights the
     * chosen one.
     */
    public void resetToolSelection()
    {
        eraseButton.setBackgroundResource(R.drawable.btn_eraser_normal_er);
        magicButton.setBackgroundResource(R.drawable.btn_magic_normal_er);
        positionButton.setBackgroundResource(R.drawable.btn_zoom_normal_er);
    }

    /**
     * Sets the slider and the view together so they match; each time a magic mode is chosen the
     * threshold starts again from 0.
     */
    public void resetMagicThreshold()
    {
        magicSeekBar.setProgress(0);
        eraserView.setMagicThreshold(0);
    }

    public void clearEraseSelection()
    {
        eraseSubButton.setSelected(false);
        uneraseSubButton.setSelected(false);
    }

    public void clearMagicSelection()
    {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    /**
     * Mode 0 shows the bg drawable, 1 shows white and 2 shows black. The colour button then shows
     * the next mode's swatch: white in mode 0, black in mode 1, transparent in mode 2. Any other
     * value changes neither view but is still stored.
     */
    public void setBackgroundMode(int mode)
    {

        switch (mode)
        {
            case 0:
                mainLayout.setBackgroundResource(R.drawable.bg);
                colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            case 1:
                mainLayout.setBackgroundColor(Color.WHITE);
                colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            case 2:
                mainLayout.setBackgroundColor(Color.BLACK);
                colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
        }
        // Stored after the switch so that onClick advances from the mode now on screen.
        backgroundMode = mode;
    }

    /**
     * Builds a fresh confirmation dialog each time. Any exception in inflating, building or
     * showing it is caught by the outer catch, and then no dialog appears.
     */
    public void showExitDialog(Context context)
    {
        try
        {
            View view = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null,
                    false);
            // Closes an exit or reset dialog that is still open before this one replaces the
            // shared field.
            if (popupDialog != null)
                popupDialog.dismiss();

            try
            {
                popupDialog = new Dialog(context);
                popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popupDialog.setContentView(view);
                popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e)
            {
                // After this toast, popupDialog may be a dialog without content, and a failure in
                // the lines below falls to the outer catch.
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }

            view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    popupDialog.dismiss();
                }
            });

            view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Confirming closes the editor without setting a result.
                    finish();
                    popupDialog.dismiss();
                }
            });
            popupDialog.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * On confirmation, discards all edits by decoding the original image again and replacing the
     * EraserView with a new one. If decoding fails, the current view and its edits stay in place.
     */
    public void showResetDialog(Context context)
    {
        try
        {
            View view = LayoutInflater.from(context).inflate(R.layout.reset_confirmation_dialog,
                    null, false);
            if (popupDialog != null)
                popupDialog.dismiss();

            try
            {
                popupDialog = new Dialog(context);
                popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popupDialog.setContentView(view);
                popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e)
            {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }

            view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    popupDialog.dismiss();
                }
            });

            view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog closes first, so it is gone even when the reload below fails and
                    // returns early.
                    popupDialog.dismiss();
                    // imageUri holds a URI string, so it is reloaded the same way as in onCreate
                    try
                    {
                        sourceBitmap = loadBitmap(Uri.parse(imageUri));
                        if (sourceBitmap == null)
                            throw new IOException("Cannot decode " + imageUri);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                    // Scaled to the size computed in onCreate rather than refitted, so the new
                    // view matches the old one exactly.
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, false);
                    // A new view also starts with a new undo and redo history, which the button
                    // updates below then reflect.
                    eraserView = new EraserView(EraserActivity.this, sourceBitmap, imageWidth, imageHeight, screenWidth, screenHeight);
                    eraserView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
                    // Removes every child of mainLayout before adding the new view.
                    mainLayout.removeAllViews();
                    mainLayout.addView(eraserView);
                    updateUndoButton();
                    updateRedoButton();
                }
            });
            popupDialog.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * A disabled button is drawn at 30% opacity, so the user can see that there is nothing to
     * redo.
     */
    public void updateRedoButton()
    {
        if (eraserView.canRedo())
        {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
        } else
        {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    /**
     * Mirrors updateRedoButton, using the view's undo state.
     */
    public void updateUndoButton()
    {
        if (eraserView.canUndo())
        {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
        } else
        {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }


    /**
     * The system back key asks for confirmation, while the on-screen back button finishes at once.
     */
    @Override
    public void onBackPressed()
    {
        showExitDialog(this);
    }


    /**
     * Handles every button registered in initViews.
     */
    @Override
    public void onClick(View v)
    {
        // Runs before the action, so the buttons also catch up with strokes drawn since the last
        // click; actions that change the history refresh them again afterwards.
        updateUndoButton();
        updateRedoButton();

        switch (v.getId())
        {
            case R.id.colorButton:
                // Cycles 0 to 1 to 2 and back to 0.
                int newMode = backgroundMode + 1;
                if (newMode >= 3)
                    newMode = 0;
                setBackgroundMode(newMode);
                break;

            case R.id.eraseButton:
            case R.id.erase_sub_button:
                // Both the toolbar button and the sub button select erase mode; only the toolbar
                // button also toggles the panel and the highlight.
                eraserView.setMode(EraserView.MODE_ERASE);
                if (v.getId() == R.id.eraseButton)
                {
                    // A second tap on the erase tool hides its panel but leaves erase mode on.
                    if (eraserLayout.getVisibility() == View.VISIBLE)
                        eraserLayout.setVisibility(View.GONE);
                    else
                        eraserLayout.setVisibility(View.VISIBLE);
                    magicWandLayout.setVisibility(View.GONE);
                    resetToolSelection();
                    clearEraseSelection();
                    eraseSubButton.setSelected(true);
                    eraseButton.setBackgroundResource(R.drawable.btn_eraser_hover_er);
                } else
                {
                    clearEraseSelection();
                    eraseSubButton.setSelected(true);
                }
                break;

            case R.id.magicButton:
            case R.id.magic_remove_button:
                if (v.getId() == R.id.magicButton)
                {
                    eraserView.setMode(EraserView.MODE_MAGIC_REMOVE);
                    if (magicWandLayout.getVisibility() == View.VISIBLE)
                        magicWandLayout.setVisibility(View.GONE);
                    else
                        magicWandLayout.setVisibility(View.VISIBLE);
                    eraserLayout.setVisibility(View.GONE);
                    resetToolSelection();
                    clearMagicSelection();
                    // Selecting the magic tool, or either magic sub mode, resets the threshold to
                    // 0 in both the slider and the view.
                    resetMagicThreshold();
                    magicRemoveButton.setSelected(true);
                    magicButton.setBackgroundResource(R.drawable.btn_magic_hoverl_er);
                } else
                {
                    clearMagicSelection();
                    magicRemoveButton.setSelected(true);
                    eraserView.setMode(EraserView.MODE_MAGIC_REMOVE);
                    resetMagicThreshold();
                }
                break;
            case R.id.magic_restore_button:
                clearMagicSelection();
                magicRestoreButton.setSelected(true);
                eraserView.setMode(EraserView.MODE_MAGIC_RESTORE);
                resetMagicThreshold();
                break;
            case R.id.unerase_sub_button:
                eraserView.setMode(EraserView.MODE_UNERASE);
                clearEraseSelection();
                uneraseSubButton.setSelected(true);
                break;
            case R.id.brush_size_1_button:
                clearBrushSizeSelection();
                // The four size buttons send offsets of 40, 60, 80 and 100 to the view.
                eraserView.setEraseOffset(40);
                brushSize1Button.setSelected(true);
                break;
            case R.id.brush_size_2_button:
                clearBrushSizeSelection();
                eraserView.setEraseOffset(60);
                brushSize2Button.setSelected(true);
                break;
            case R.id.brush_size_3_button:
                clearBrushSizeSelection();
                eraserView.setEraseOffset(80);
                brushSize3Button.setSelected(true);
                break;
            case R.id.brush_size_4_button:
                clearBrushSizeSelection();
                eraserView.setEraseOffset(100);
                brushSize4Button.setSelected(true);
                break;


            case R.id.mirrorButton:
                // Mirror, undo and redo close both option panels before acting on the view.
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                // Mirroring leaves the current tool mode and its highlight unchanged.
                eraserView.mirrorImage();
                break;
            case R.id.restButton:
                showResetDialog(this);
                break;
            case R.id.positionButton:
                eraserView.setMode(EraserView.MODE_POSITION);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                resetToolSelection();
                positionButton.setBackgroundResource(R.drawable.btn_zoom_hover_er);
                break;
            case R.id.undoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.undo();
                // Same logic as updateUndoButton, which this step does not call.
                if (eraserView.canUndo())
                {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1.0f);
                } else
                {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }
                // An undo usually makes redo possible, so the redo button is refreshed after it.
                updateRedoButton();
                break;
            case R.id.redoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.redo();
                updateUndoButton();
                updateRedoButton();
                break;
            case R.id.nextButton:
                // saveBitmap shows a toast instead of saving when this returns null.
                Bitmap resultBitmap = eraserView.saveResult();
                saveBitmap(resultBitmap);
                break;
            case R.id.backButton:
                // Ends the editor without a result.
                finish();
                break;
            case R.id.helpButton:
                showHelpDialog();
                break;

        }
    }

    /**
     * Loads the image, then the help preference, then the layout sizes, then the view, and finally
     * the controls. Each later step uses values from the earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_eraser);
        resolver = getContentResolver();

        currentActivity = this;

        imageUri = getIntent().getStringExtra("ImageUri");
        try
        {
            sourceBitmap = loadBitmap(Uri.parse(imageUri));
            if (sourceBitmap == null)
                throw new IOException("Cannot decode " + imageUri);
        } catch (IOException e)
        {
            e.printStackTrace();
            Intent intent = new Intent();
            // The custom code 1234 tells the caller the image could not be loaded; returning here
            // skips all layout and view setup.
            setResult(1234, intent);
            finish();
            return;
        }
        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            // The help dialog opens automatically only while the stored count is below 1, so in
            // practice only on the first launch.
            int viewCount = preferences.getInt("Help1", 0);
            if (viewCount < 1)
            {
                showHelpDialog();
                preferencesEditor.putInt("Help1", viewCount + 1);
                // commit writes synchronously, so the count is stored before setup continues.
                preferencesEditor.commit();
            }
        } catch (Exception e)
        {

        }

        mainLayout = findViewById(R.id.mainLayout);
        density = getResources().getDisplayMetrics().density;
        // The 120 dp and 70 dp bar heights are converted to pixels; at density 3 they become 360
        // and 210.
        toolbarHeight = (int) (120 * density);
        bottomBarHeight = (int) (70 * density);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 by 2400 display at density 3 gives 2400 - 360 - 210 = 1830, so
        // screenRatio is about 1.69.
        screenHeight = getResources().getDisplayMetrics().heightPixels - toolbarHeight - bottomBarHeight;
        screenRatio = ((double) screenHeight) / screenWidth;
        imageRatio = ((double) sourceBitmap.getHeight()) / sourceBitmap.getWidth();

        // An image relatively wider than the area fills the width, otherwise it fills the height.
        // With the area above, 750 by 500 (ratio 0.67) becomes 1080 by 720, and 500 by 1000 (ratio
        // 2.0) becomes 915 by 1830.
        if (imageRatio < screenRatio)
        {
            imageWidth = screenWidth;
            imageHeight = (int) (imageWidth * (((double) sourceBitmap.getHeight()) / sourceBitmap.getWidth()));
        } else
        {
            imageHeight = screenHeight;
            imageWidth = (int) (imageHeight * (((double) sourceBitmap.getWidth()) / sourceBitmap.getHeight()));
        }

        // filter is false, so scaling uses nearest-neighbour sampling.
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, false);
        eraserView = new EraserView(EraserActivity.this, sourceBitmap, imageWidth, imageHeight, screenWidth, screenHeight);

        eraserView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        // The view is given the whole drawing area, not just the image size.
        mainLayout.addView(eraserView);

        // Must come after eraserView is set, since initViews reads its redo state.
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared statics only while they still belong to this instance, so a newer
        // editor created before this one is destroyed keeps its reference.
        if (currentActivity == this)
        {
            currentActivity = null;
            sourceBitmap = null;
        }
    }

}
