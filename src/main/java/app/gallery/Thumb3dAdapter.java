/*
 * Serves 53 fixed 3D thumbnail drawables to an image strip, building a new 100 by 100 ImageView
 * per position with the same background, 1 pixel padding and FIT_XY stretching as the pixel
 * thumbnails. The Context given to the constructor creates each view, and positions index
 * thumb3dIds directly, so getItem and getItemId return the position rather than a resource ID.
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

public class Thumb3dAdapter extends BaseAdapter {
	private Context context;

	public Thumb3dAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Index i holds thumb_3d_(i+1); for example, position 52 shows thumb_3d_53.
	 */
	private Integer[] thumb3dIds = { R.drawable.thumb_3d_1, R.drawable.thumb_3d_2,
			R.drawable.thumb_3d_3, R.drawable.thumb_3d_4,
			R.drawable.thumb_3d_5, R.drawable.thumb_3d_6,
			R.drawable.thumb_3d_7, R.drawable.thumb_3d_8,
			R.drawable.thumb_3d_9, R.drawable.thumb_3d_10,
			R.drawable.thumb_3d_11, R.drawable.thumb_3d_12,
			R.drawable.thumb_3d_13, R.drawable.thumb_3d_14,
			R.drawable.thumb_3d_15, R.drawable.thumb_3d_16,
			R.drawable.thumb_3d_17, R.drawable.thumb_3d_18,
			R.drawable.thumb_3d_19, R.drawable.thumb_3d_20,
			R.drawable.thumb_3d_21, R.drawable.thumb_3d_22,
			R.drawable.thumb_3d_23, R.drawable.thumb_3d_24,
			R.drawable.thumb_3d_25, R.drawable.thumb_3d_26,
			R.drawable.thumb_3d_27, R.drawable.thumb_3d_28,
			R.drawable.thumb_3d_29, R.drawable.thumb_3d_30,
			R.drawable.thumb_3d_31, R.drawable.thumb_3d_32,
			R.drawable.thumb_3d_33, R.drawable.thumb_3d_34,
			R.drawable.thumb_3d_35, R.drawable.thumb_3d_36,
			R.drawable.thumb_3d_37, R.drawable.thumb_3d_38,
			R.drawable.thumb_3d_39, R.drawable.thumb_3d_40,
			R.drawable.thumb_3d_41, R.drawable.thumb_3d_42,
			R.drawable.thumb_3d_43, R.drawable.thumb_3d_44,
			R.drawable.thumb_3d_45, R.drawable.thumb_3d_46,
			R.drawable.thumb_3d_47, R.drawable.thumb_3d_48,
			R.drawable.thumb_3d_49, R.drawable.thumb_3d_50,
			R.drawable.thumb_3d_51, R.drawable.thumb_3d_52,
			R.drawable.thumb_3d_53 };

	public int getCount() {
		return thumb3dIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so each call allocates a fresh ImageView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		// Valid positions are 0 to 52; a larger one throws ArrayIndexOutOfBoundsException.
		imageView.setImageResource(thumb3dIds[position]);
		imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
		imageView.setBackgroundColor(Color.parseColor("#68c4b9"));
		imageView.setPadding(1, 1, 1, 1);
		// Stretches the image to fill the 98 by 98 area inside the padding, regardless of its
		// aspect ratio.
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

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not kept, so notifyDataSetChanged reaches none registered here.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	/**
	 * Supplies no drop-down view and returns null.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
