package com.fenlenex.imageandroidasynchttp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlenex.extendedandroidasynchttp.ResourceIds;

import org.apache.http.Header;

/**
 * ImageSwitcher whose child ImageViews all use the scale type read from XML. Images load through
 * ImageCache with per-load cancellation and up to three retries.
 */
public class ETagImageView extends ImageSwitcher
{
	// Member variables
	private boolean animate;
	private boolean loadInOtherThread;

	private String imageUrl;
	private String cacheKey;
	private String tag;

	private int defaultColor;

	private ProgressBar progressBar;

	private ImageView.ScaleType scaleType;

	private ETagImageLoadCallback loadCallback;

	/**
	 * The order matches the integer values of android:scaleType, from matrix as 0 to centerInside
	 * as 7, because initView uses the attribute value as the index.
	 */
	private static final ImageView.ScaleType[] sScaleTypeArray =
	{ ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START,
			ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER,
			ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE };

	// Used to notify completion of image loading
	public interface ETagOnImageLoadedListener
	{
		void onImageLoaded(boolean public_property);
	}

	private ETagOnImageLoadedListener onImageLoadedListener;

	public ETagImageView(Context context)
	{
		super(context);
		tag = ETagImageView.class.getSimpleName();
		initView(context, null);
	}

	public ETagImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		tag = ETagImageView.class.getSimpleName();
		initView(context, attrs);
	}

	public ETagImageView(Context context, AttributeSet attrs, Bitmap image)
	{
		super(context, attrs);
		tag = ETagImageView.class.getSimpleName();
		initView(context, attrs);
	}

	/**
	 * Sets the image passed into the ImageView.
	 * 
	 * @param image
	 *            The image to be displayed in this ImageView.
	 * @param performTransition
	 *            True to animate the image transition, false otherwise.
	 */
	private void showResource(final int image, final boolean performTransition)
	{
		setImageTransitionAnimation(performTransition);
		setImageResource(image);
	}

	/**
	 * Initializes the view.
	 * 
	 * @param context
	 *            The application context.
	 * @param attrs
	 *            The XML attributes of the view.
	 */
	private void initView(Context context, AttributeSet attrs)
	{
		// Set data members to defaults
		animate = true;
		loadInOtherThread = false;
		defaultColor = Color.TRANSPARENT;

		// Define the scale type of the view for the Switcher's ImageViews
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.ETagImageView, 0, 0);

		// -1 marks an unset attribute, which leads to the FIT_CENTER default.
		int index = array.getInt(ResourceIds.StyleableIds.ETagImageView_android_scaleType, -1);
		if (index >= 0)
		{
			scaleType = sScaleTypeArray[index];
		}
		else
		{
			// No scale type specified
			scaleType = ImageView.ScaleType.FIT_CENTER;
		}

		// TypedArrays are pooled and must be recycled once read.
		array.recycle();

		// ImageSwitcher builds its children as soon as the factory is set, so scaleType must
		// already be assigned at this point.
		setFactory(new ViewFactory()
		{
			@Override
			public View makeView()
			{
				ImageView imageView = new ImageView(getContext());
				imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
				imageView.setScaleType(scaleType);
				return imageView;
			}
		});
	}

	/**
	 * Loads an image from a server.
	 * 
	 * @param urlString
	 *            URL path where the image is stored.
	 */
	private void loadFromServer(String urlString)
	{
		// Bypasses ImageCache and the cancelled flag; the stored file is shown with a fade under
		// the view's current key.
		ImageRequester.getInstance().requestImage(getContext(), urlString,
			new ImageRequester.ImageStoredListener()
			{
				@Override
				public void onImageStored(String path)
				{
					Log.i(tag,
						"ImageRequester.OnImageDownloadedListener: set image downloaded from server");

					showImageFile(path, true);
				}
			});
	}

	/**
	 * Loads an image from the filesystem.
	 * 
	 * @param path
	 *            The path of the image on the filesystem.
	 * @param cacheKey
	 *            The cache key used to load the image into memory.
	 * @param fromCache
	 *            True if the image is being loaded from cache, false otherwise.
	 */
	private void loadImage(String path, String cacheKey, boolean fromCache)
	{
		// A cached file is decoded synchronously when off-thread loading is off, and hides the bar.
		// Otherwise it is decoded in ETagLoadImageTask, and only a cached file hides the bar here.
		if (fromCache && !loadInOtherThread)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			setImageDrawable(new BitmapDrawable(getResources(), bitmap));
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}

			if (onImageLoadedListener != null)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						onImageLoadedListener.onImageLoaded(true);
					}
				});
			}
		}
		else
		{
			ETagLoadImageTask task = new ETagLoadImageTask(path, cacheKey, fromCache);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				task.execute();
			}
			else
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			if (fromCache && progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows an image from the filesystem.
	 * 
	 * @param path
	 *            The path of the image on the filesystem.
	 * @param performTransition
	 *            True if the image transition needs to be animated, false otherwise.
	 */
	private void showImageFile(final String path, final boolean performTransition)
	{
		setImageTransitionAnimation(performTransition);
		setImageFromFile(path);
	}

	/**
	 * Loads an image from the filesystem.
	 * 
	 * @param path
	 *            The path of the image on the filesystem.
	 */
	private void setImageFromFile(String path)
	{
		// Passed as cached, so the task path plays no fade-in; the view's own key lets it show.
		loadImage(path, cacheKey, true);
	}

	/**
	 * Defines an image animation to be used when the images need to be set.
	 * 
	 * @param performTransition
	 *            True to fade images in and out, false for no animation.
	 */
	private void setImageTransitionAnimation(boolean performTransition)
	{
		if (performTransition)
		{
			setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		}
		else
		{
			setInAnimation(null);
			setOutAnimation(null);
		}
	}

	public void showImage(String urlString, int imageResourceId)
	{
		// Does the urlString have to be downloaded?
		if (urlString != null)
		{
			loadFromServer(urlString);
		}

		// Negative IDs skip the resource. Exceptions from setting it are printed, not thrown.
		if (imageResourceId >= 0)
		{
			try
			{
				showResource(imageResourceId, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads an image into the view.
	 * 
	 * @param imageUrl
	 *            URL of the image to be loaded.
	 * @param cacheKey
	 *            Cache key used to load ETAG images into memory.
	 * @param headers
	 *            Optional headers needed to load the images.
	 */
	public void load(final String imageUrl, String cacheKey, Header[] headers)
	{
		// Reloading the same URL does nothing, even with different headers or cache key. A null
		// imageUrl or cacheKey throws NullPointerException.
		if (!imageUrl.equals(this.imageUrl))
		{
			// Show progress bar
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
			}

			this.imageUrl = imageUrl;
			// The key is the decimal absolute hash, so a hash of -42 gives "42". Distinct keys can
			// collide, and Integer.MIN_VALUE keeps its minus sign.
			this.cacheKey = "" + Math.abs(cacheKey.hashCode());

			if (loadCallback != null)
			{
				loadCallback.cancel();
			}

			// The previous image is replaced by the default colour while the new one loads.
			setImageDrawable(new ColorDrawable(this.defaultColor));

			// A new callback per load restarts the retry count at three.
			loadCallback = new ETagImageLoadCallback(imageUrl, this.cacheKey, headers);
			ImageCache.getInstance(getContext()).getImage(getContext(), imageUrl, this.cacheKey,
				loadCallback, headers);
		}
	}

	public String getCacheKey()
	{
		return cacheKey;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setAnimate(boolean animate)
	{
		this.animate = animate;
	}

	public void setDefaultColor(int defaultColor)
	{
		this.defaultColor = defaultColor;
	}

	public void setImageUrl(String imageUrl)
	{
		load(imageUrl, imageUrl, null);
	}

	public void setLoadImageInOtherThread(boolean loadInOtherThread)
	{
		this.loadInOtherThread = loadInOtherThread;
	}

	public void setOnImageLoadedListener(ETagOnImageLoadedListener onImageLoadedListener)
	{
		this.onImageLoadedListener = onImageLoadedListener;
	}

	public void setProgressBar(ProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	private class ETagLoadImageTask extends AsyncTask<Void, Void, Void>
	{
		// Member variables
		private boolean fromCache;
		private String cacheKey;
		private String path;
		private Bitmap bitmap;

		public ETagLoadImageTask(String path, String cacheKey, boolean fromCache)
		{
			this.path = path;
			this.cacheKey = cacheKey;
			this.fromCache = fromCache;
		}

		@Override
		protected Void doInBackground(Void... nothing)
		{
			bitmap = BitmapFactory.decodeFile(path);
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing)
		{
			if (!fromCache && animate)
			{
				Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				startAnimation(fadeIn);
			}

			// Drops the bitmap if a newer load changed the view's key during decoding. The
			// progress bar is still hidden afterwards.
			if (TextUtils.equals(cacheKey, ETagImageView.this.cacheKey))
			{
				setImageDrawable(new BitmapDrawable(getResources(), bitmap));

				if (onImageLoadedListener != null)
				{
					onImageLoadedListener.onImageLoaded(true);
				}
			}

			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private class ETagImageLoadCallback implements ImageCacheCallback
	{
		// Member variables
		private boolean cancelled;
		private int retriesLeft;

		private final String url;
		private final String cacheKey;
		private final Header[] headers;

		public ETagImageLoadCallback(String url, String cacheKey, Header[] headers)
		{
			cancelled = false;
			retriesLeft = 3; // Number of retries after a failed request

			this.url = url;
			this.cacheKey = cacheKey;
			this.headers = headers;
		}

		@Override
		public void onFailure()
		{
			if (!cancelled)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs through post, so retriesLeft is only touched on the view's thread.
						// Three re-queues follow the first attempt, then the listener is told
						// false.
						if (retriesLeft > 0)
						{
							ImageCache.getInstance(getContext()).getImage(getContext(), url,
								cacheKey, ETagImageLoadCallback.this, headers);
							--retriesLeft;
						}
						else
						{
							if (onImageLoadedListener != null)
							{
								onImageLoadedListener.onImageLoaded(false);
							}
						}
					}
				});
			}
		}

		@TargetApi(11)
		@Override
		public void onSuccess(String path, String cacheKey, boolean fromCache)
		{
			if (!cancelled)
			{
				// Unlike loadFromServer, results here pass the cancelled check first.
				loadImage(path, cacheKey, fromCache);
			}
		}

		public void cancel()
		{
			// A task that is already decoding keeps running; its key check then discards the stale
			// bitmap.
			cancelled = true;
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
