package com.fenlenex.extendedandroidasynchttp;

/**
 * This is a helper class that holds resource IDs.
 * 
 */
public final class ResourceIds
{
	public static final class StyleableIds
	{
		/**
		 * Index of the android:scaleType attribute in {@link #ETagImageView}.
		 * 
		 * @see com.fenlenex.imageandroidasynchttp.widget.ETagImageView
		 */
		public static final int ETagImageView_android_scaleType = 0;

		/**
		 * Single-entry attribute set; the index constant above must match each attribute's
		 * position here.
		 */
		public static final int[] ETagImageView = {android.R.attr.scaleType};
	};
}
