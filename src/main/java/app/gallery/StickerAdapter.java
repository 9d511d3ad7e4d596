/*
 * Supplies 72 fixed sticker drawables to an image strip, creating a new 100 by 100 ImageView with
 * a white background and 2 pixel padding for each requested position. The Context from the
 * constructor creates each view, and the array's order is the position order. getItem and
 * getItemId return that position, so a selection handler must map it back through the same order.
 * Unlike the two thumbnail adapters, this one sets no scale type, so the ImageView default
 * applies.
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

public class StickerAdapter extends BaseAdapter {
	private Context context;

	public StickerAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Order is not numeric: positions 0 to 11 hold stickers 65 to 76, position 12 holds sticker 1,
	 * and numbers 9, 14, 16 and 20 have no entry, so position n does not map to cm_sticker_n.
	 */
	private Integer[] stickerIds = { R.drawable.cm_sticker_65, R.drawable.cm_sticker_66,
			R.drawable.cm_sticker_67, R.drawable.cm_sticker_68,
			R.drawable.cm_sticker_69, R.drawable.cm_sticker_70,
			R.drawable.cm_sticker_71, R.drawable.cm_sticker_72,
			R.drawable.cm_sticker_73, R.drawable.cm_sticker_74,
			R.drawable.cm_sticker_75, R.drawable.cm_sticker_76,
			R.drawable.cm_sticker_1, R.drawable.cm_sticker_2,
			R.drawable.cm_sticker_3, R.drawable.cm_sticker_4,
			R.drawable.cm_sticker_5, R.drawable.cm_sticker_6,
			R.drawable.cm_sticker_7, R.drawable.cm_sticker_8,
			R.drawable.cm_sticker_10, R.drawable.cm_sticker_11,
			R.drawable.cm_sticker_12, R.drawable.cm_sticker_13,
			R.drawable.cm_sticker_15, R.drawable.cm_sticker_17,
			R.drawable.cm_sticker_18, R.drawable.cm_sticker_19,
			R.drawable.cm_sticker_21, R.drawable.cm_sticker_22,
			R.drawable.cm_sticker_23, R.drawable.cm_sticker_24,
			R.drawable.cm_sticker_25, R.drawable.cm_sticker_26,
			R.drawable.cm_sticker_27, R.drawable.cm_sticker_28,
			R.drawable.cm_sticker_29, R.drawable.cm_sticker_30,
			R.drawable.cm_sticker_31, R.drawable.cm_sticker_32,
			R.drawable.cm_sticker_33, R.drawable.cm_sticker_34,
			R.drawable.cm_sticker_35, R.drawable.cm_sticker_36,
			R.drawable.cm_sticker_37, R.drawable.cm_sticker_38,
			R.drawable.cm_sticker_39, R.drawable.cm_sticker_40,
			R.drawable.cm_sticker_41, R.drawable.cm_sticker_42,
			R.drawable.cm_sticker_43, R.drawable.cm_sticker_44,
			R.drawable.cm_sticker_45, R.drawable.cm_sticker_46,
			R.drawable.cm_sticker_47, R.drawable.cm_sticker_48,
			R.drawable.cm_sticker_49, R.drawable.cm_sticker_50,
			R.drawable.cm_sticker_51, R.drawable.cm_sticker_52,
			R.drawable.cm_sticker_53, R.drawable.cm_sticker_54,
			R.drawable.cm_sticker_55, R.drawable.cm_sticker_56,
			R.drawable.cm_sticker_57, R.drawable.cm_sticker_58,
			R.drawable.cm_sticker_59, R.drawable.cm_sticker_60,
			R.drawable.cm_sticker_61, R.drawable.cm_sticker_62,
			R.drawable.cm_sticker_63, R.drawable.cm_sticker_64 };
	
	@Override
	public int getCount() {
		// Returns 72, the number of entries in stickerIds.
		return stickerIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; position 12, for example, yields Integer 12 while its
		// drawable is cm_sticker_1.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		// position must lie in 0 to 71, otherwise the array lookup throws
		// ArrayIndexOutOfBoundsException.
		imageView.setImageResource(stickerIds[position]);
		imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
		imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// With no scale type set, the default FIT_CENTER keeps each sticker's aspect ratio inside
		// the 96 by 96 area left by the padding, so white shows beside non-square images.
		imageView.setPadding(2, 2, 2, 2);
		return imageView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		// Returns false without checking the array, which holds 72 entries.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
