/*
 * Feeds an image strip with 95 fixed drawable thumbnails, building a fresh 100 by 100 ImageView
 * for each position it is asked for. Its only state is the Context from the constructor, which
 * creates each view, and the fixed resource array, whose length sets the item count and whose
 * index is the position. getItem and getItemId hand back the position itself, so code reacting to
 * a selection gets an index and must look the drawable up in this same array order.
 */
package app.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaria.particle.dispersion.effect.R;

public class PixelThumbAdapter extends BaseAdapter {
	/**
	 * Used by getView to construct each ImageView; it is set once in the constructor and never
	 * replaced.
	 */
	private Context context;

	public PixelThumbAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Array order is the strip's position order: index 0 holds thumb_pixel_1 and index 94 holds
	 * thumb_pixel_95, so reordering entries changes what each position shows.
	 */
	private Integer[] pixelThumbIds = { R.drawable.thumb_pixel_1, R.drawable.thumb_pixel_2,
			R.drawable.thumb_pixel_3, R.drawable.thumb_pixel_4,
			R.drawable.thumb_pixel_5, R.drawable.thumb_pixel_6,
			R.drawable.thumb_pixel_7, R.drawable.thumb_pixel_8,
			R.drawable.thumb_pixel_9, R.drawable.thumb_pixel_10,
			R.drawable.thumb_pixel_11, R.drawable.thumb_pixel_12,
			R.drawable.thumb_pixel_13, R.drawable.thumb_pixel_14,
			R.drawable.thumb_pixel_15, R.drawable.thumb_pixel_16,
			R.drawable.thumb_pixel_17, R.drawable.thumb_pixel_18,
			R.drawable.thumb_pixel_19, R.drawable.thumb_pixel_20,
			R.drawable.thumb_pixel_21, R.drawable.thumb_pixel_22,
			R.drawable.thumb_pixel_23, R.drawable.thumb_pixel_24,
			R.drawable.thumb_pixel_25, R.drawable.thumb_pixel_26,
			R.drawable.thumb_pixel_27, R.drawable.thumb_pixel_28,
			R.drawable.thumb_pixel_29, R.drawable.thumb_pixel_30,
			R.drawable.thumb_pixel_31, R.drawable.thumb_pixel_32,
			R.drawable.thumb_pixel_33, R.drawable.thumb_pixel_34,
			R.drawable.thumb_pixel_35, R.drawable.thumb_pixel_36,
			R.drawable.thumb_pixel_37, R.drawable.thumb_pixel_38,
			R.drawable.thumb_pixel_39, R.drawable.thumb_pixel_40,
			R.drawable.thumb_pixel_41, R.drawable.thumb_pixel_42,
			R.drawable.thumb_pixel_43, R.drawable.thumb_pixel_44,
			R.drawable.thumb_pixel_45, R.drawable.thumb_pixel_46,
			R.drawable.thumb_pixel_47, R.drawable.thumb_pixel_48,
			R.drawable.thumb_pixel_49, R.drawable.thumb_pixel_50,
			R.drawable.thumb_pixel_51, R.drawable.thumb_pixel_52,
			R.drawable.thumb_pixel_53, R.drawable.thumb_pixel_54,
			R.drawable.thumb_pixel_55, R.drawable.thumb_pixel_56,
			R.drawable.thumb_pixel_57, R.drawable.thumb_pixel_58,
			R.drawable.thumb_pixel_59, R.drawable.thumb_pixel_60,
			R.drawable.thumb_pixel_61, R.drawable.thumb_pixel_62,
			R.drawable.thumb_pixel_63, R.drawable.thumb_pixel_64,
			R.drawable.thumb_pixel_65, R.drawable.thumb_pixel_66,
			R.drawable.thumb_pixel_67, R.drawable.thumb_pixel_68,
			R.drawable.thumb_pixel_69, R.drawable.thumb_pixel_70,
			R.drawable.thumb_pixel_71, R.drawable.thumb_pixel_72,
			R.drawable.thumb_pixel_73, R.drawable.thumb_pixel_74,
			R.drawable.thumb_pixel_75, R.drawable.thumb_pixel_76,
			R.drawable.thumb_pixel_77, R.drawable.thumb_pixel_78,
			R.drawable.thumb_pixel_79, R.drawable.thumb_pixel_80,
			R.drawable.thumb_pixel_81, R.drawable.thumb_pixel_82,
			R.drawable.thumb_pixel_83, R.drawable.thumb_pixel_84,
			R.drawable.thumb_pixel_85, R.drawable.thumb_pixel_86,
			R.drawable.thumb_pixel_87, R.drawable.thumb_pixel_88,
			R.drawable.thumb_pixel_89, R.drawable.thumb_pixel_90,
			R.drawable.thumb_pixel_91, R.drawable.thumb_pixel_92,
			R.drawable.thumb_pixel_93, R.drawable.thumb_pixel_94,
			R.drawable.thumb_pixel_95 };

	public int getCount() {
		return pixelThumbIds.length;
	}

	/**
	 * Returns the boxed position, not the resource ID; for position 3 the item is Integer 3, which
	 * maps to thumb_pixel_4.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so every call allocates a new ImageView instead of recycling one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		// position must lie in 0 to 94; any other value throws ArrayIndexOutOfBoundsException from
		// this lookup.
		imageView.setImageResource(pixelThumbIds[position]);
		// Gallery.LayoutParams takes raw pixels, so this 100 by 100 cell appears smaller on denser
		// screens.
		imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
		imageView.setBackgroundColor(Color.parseColor("#68c4b9"));
		// The 1 pixel padding leaves a thin border of the background colour visible around the
		// image.
		imageView.setPadding(1, 1, 1, 1);
		// FIT_XY stretches the thumbnail to fill the 98 by 98 area inside the padding, ignoring
		// its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 0;
	}

	/**
	 * Reports non-empty without reading the array, which agrees with it because the array holds 95
	 * entries.
	 */
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not stored, so BaseAdapter's notifyDataSetChanged reaches none registered
	 * through here; nothing in this class alters the array after construction.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	/**
	 * Supplies no drop-down view and returns null for every position.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
