/*
 * Image view that fetches a picture through ImageCache and shows it once the cached file is
 * decoded. Each load call cancels the previous AsyncImageLoadCallback, resets the view to the
 * default color and registers a new callback tied to a hashed cache key. The callback retries
 * failed requests on the UI thread. On success it either decodes a cached file at once or hands it
 * to AsyncLoadImageTask. A bitmap is shown only while its key still equals the view's current
 * cacheKey, so results of superseded loads are dropped.
 */
package com.fenlenex.imageandroidasynchttp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.apache.http.Header;

public class AsyncImageView extends ImageView
{
	private boolean animate;
	/**
	 * When false, cached files are decoded on the thread that delivers onSuccess instead of in a
	 * background task.
	 */
	private boolean loadInOtherThread;

	private String imageUrl;
	private String cacheKey;

	private int defaultColor;

	private ProgressBar progressBar;

	private AsyncImageLoadCallback loadCallback;

	public interface AsyncOnImageLoadedListener
	{
		void onImageLoaded(boolean public_property);
	}

	private AsyncOnImageLoadedListener onImageLoadedListener;

	public AsyncImageView(Context context)
	{
		super(context);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs, Bitmap image)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		animate = true;
		loadInOtherThread = false;
		defaultColor = Color.TRANSPARENT;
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
		// A null URL throws here; repeating the current URL is ignored even if the key or headers
		// differ.
		if (!imageUrl.equals(this.imageUrl))
		{
			// Show progress bar
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
			}

			this.imageUrl = imageUrl;
			// Keys are compared as the decimal text of the hash, so a key of "x" is stored as
			// "120" ("x".hashCode() is 120). Two keys with equal hash codes count as the same
			// image, and Math.abs leaves Integer.MIN_VALUE negative.
			this.cacheKey = "" + Math.abs(cacheKey.hashCode());

			if (loadCallback != null)
			{
				// Marks the old callback cancelled so its later successes and failures are
				// ignored.
				loadCallback.cancel();
			}

			setImageDrawable(new ColorDrawable(this.defaultColor));

			loadCallback = new AsyncImageLoadCallback(imageUrl, this.cacheKey, headers);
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
		// Uses the URL itself as cache key and sends no extra headers.
		load(imageUrl, imageUrl, null);
	}

	public void setLoadImageInOtherThread(boolean loadInOtherThread)
	{
		this.loadInOtherThread = loadInOtherThread;
	}

	public void setOnImageLoadedListener(AsyncOnImageLoadedListener onImageLoadedListener)
	{
		this.onImageLoadedListener = onImageLoadedListener;
	}

	public void setProgressBar(ProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	private class AsyncLoadImageTask extends AsyncTask<Void, Void, Void>
	{
		private boolean fromCache;
		private String cacheKey;
		private String path;
		private Bitmap bitmap;

		public AsyncLoadImageTask(String path, String cacheKey, boolean fromCache)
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
			// Fade-in plays only for freshly downloaded files and only when animation is on.
			if (!fromCache && animate)
			{
				Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				startAnimation(fadeIn);
			}

			// Drops the bitmap when a newer load has changed the view's key; the progress bar is
			// hidden either way.
			if (cacheKey.equals(AsyncImageView.this.cacheKey))
			{
				setImageBitmap(bitmap);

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

	private class AsyncImageLoadCallback implements ImageCacheCallback
	{
		private boolean cancelled;
		private int retriesLeft;

		private final String url;
		private final String cacheKey;
		private final Header[] headers;

		public AsyncImageLoadCallback(String url, String cacheKey, Header[] headers)
		{
			cancelled = false;
			// Three retries allow four requests in all: retriesLeft goes 3, 2, 1, 0, and the
			// failure seen at 0 reports false to the listener.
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
				// Posting keeps retriesLeft and the listener call on the UI thread.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (retriesLeft > 0)
						{
							ImageCache.getInstance(getContext()).getImage(getContext(), url,
								cacheKey, AsyncImageLoadCallback.this, headers);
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
				// Decodes synchronously on the calling thread; the listener call is posted, so it
				// runs after this method returns.
				if (fromCache && !loadInOtherThread)
				{
					// Only show the image if this request is still the current one
					if (this.cacheKey.equals(AsyncImageView.this.cacheKey))
					{
						if (progressBar != null)
						{
							progressBar.setVisibility(View.GONE);
						}

						Bitmap bitmap = BitmapFactory.decodeFile(path);
						setImageBitmap(bitmap);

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
				}
				else
				{
					AsyncLoadImageTask task = new AsyncLoadImageTask(path, cacheKey, fromCache);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						task.execute();
					}
					else
					{
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					// A cached file hides the bar at once; a download keeps it until the task
					// finishes.
					if (fromCache && progressBar != null)
					{
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}

		public void cancel()
		{
			cancelled = true;
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
