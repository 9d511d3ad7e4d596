/*
 * Checks that each gallery adapter gives a Gallery its item count and, at a chosen position, an
 * ImageView showing the expected drawable resource, telling drawables apart by the colour of their
 * top-left pixel.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaria.particle.dispersion.effect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryAdaptersTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachAdapterFillsAGallery()
    {
        // Each call pairs an adapter with its expected count, a position inside that count, and
        // the drawable expected at that position.
        assertShows(new PixelThumbAdapter(context), 95, 94, R.drawable.thumb_pixel_95);
        assertShows(new Thumb3dAdapter(context), 53, 0, R.drawable.thumb_3d_1);
        assertShows(new StickerAdapter(context), 72, 0, R.drawable.cm_sticker_65);
        // The same adapter is checked at two positions, so the position picks the drawable rather
        // than one fixed image.
        assertShows(new StickerAdapter(context), 72, 12, R.drawable.cm_sticker_1);
    }

    /** Each placeholder thumbnail has its own colour, so the colour tells which one is shown. */
    private void assertShows(BaseAdapter adapter, int count, int position, int drawable)
    {
        Gallery gallery = new Gallery(context);
        gallery.setAdapter(adapter);
        assertEquals(count, gallery.getCount());
        // A null convert view makes the adapter build a new view; the cast fails the test if it is
        // not an ImageView.
        ImageView view = (ImageView) adapter.getView(position, null, gallery);
        int expected = BitmapFactory.decodeResource(context.getResources(), drawable).getPixel(0, 0);
        assertEquals(expected, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
