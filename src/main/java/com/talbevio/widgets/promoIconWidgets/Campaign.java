/*
 * Describes one promoted app by id, package, title, referral link and icon URL, with a three-value
 * state and a lazily loaded icon bitmap. loadIcon first looks for a PNG cached on external storage
 * in a .promo folder, named after the package. If that file exists, the icon is decoded
 * synchronously; otherwise a DownloadImage task fetches the URL on the shared thread pool. When
 * the download succeeds, the task stores the bitmap, notifies the IconLoader and then writes the
 * PNG to the cache, so the next call finds the file. Callbacks fire only if a listener was given
 * through loadIcon(IconLoader).
 */
package com.talbevio.widgets.promoIconWidgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Campaign {

	/**
	 * Stored as 0, 1 and 2 by setState(int) and getStateId.
	 */
	enum State {
		FREE, BISY, INSTALLED
	}

	int id;
	String packageName;
	String title;

	String refLink;
	State state;
	Bitmap icon;

	IconLoader mListener;

	/**
	 * Leaves state null, so setState must be called before getStateId.
	 */
	public Campaign() {

	}

	public Campaign(final int id, final String pack, final String title,
			final String link, final String iconLink) {
		this.id = id;
		this.packageName = pack;
		this.title = title;
		this.refLink = link;
		this.iconLink = iconLink;
		// New campaigns start as FREE.
		this.state = State.FREE;
	}

	String iconLink;

	public void setState(final State state) {
		this.state = state;
	}

	/**
	 * Maps 0, 1 and 2 to FREE, BISY and INSTALLED; any other id, such as -1 or 3, falls back to
	 * FREE.
	 */
	public void setState(final int stateId) {
		switch (stateId) {
		case 0:
			this.state = State.FREE;
			break;
		case 1:
			this.state = State.BISY;
			break;
		case 2:
			this.state = State.INSTALLED;
			break;
		default:
			this.state = State.FREE;
			break;
		}
	}

	/**
	 * Inverse of setState(int): FREE gives 0, BISY gives 1, and anything else gives 2.
	 */
	public int getStateId() {
		return state.equals(State.FREE) ? 0
				: (state.equals(State.BISY) ? 1 : 2);

	}

	@Override
	public String toString() {
		return "id=" + id + "|package=" + packageName + "\ntitle=" + title
				+ "|refLink=" + refLink + "\niconLink=" + iconLink + "\nstate="
				+ state;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRefLink() {
		return refLink;
	}

	public String getIconLink() {
		return iconLink;
	}

	/**
	 * The listener stays in the field, so later calls to loadIcon() notify it too.
	 */
	public void loadIcon(final IconLoader listener) {
		this.mListener = listener;
		loadIcon();
	}

	public void loadIcon() {
		final File imgFile = new File(getIconCacheName());
		Log.i("Campaign", "loadIcon imgFile.exists()=" + imgFile.exists()
				+ " file = " + getIconCachePath());
		// On the cached path the decode runs on the calling thread, and the listener is called
		// before loadIcon returns.
		if (imgFile.exists()) {
			icon = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());

			if (mListener != null) {
				mListener.onLoaded(true);
			}
		} else {
			try {
				// THREAD_POOL_EXECUTOR lets several icon downloads run in parallel instead of
				// queuing on the serial default executor.
				new DownloadImage().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, iconLink);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface IconLoader {
		void onLoaded(boolean loaded);
	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(final String... urls) {

			// Names the worker thread after the URL so it can be told apart in thread listings.
			Thread.currentThread().setName(urls[0]);

			final String imageURL = urls[0];

			Bitmap bitmap = null;
			try {
				// Download Image from URL
				Log.i("Campaign", "start download");

				final InputStream input = new java.net.URL(imageURL)
						.openStream();
				// finally closes the stream even when decoding throws. Any failure leaves bitmap
				// null, which onPostExecute reports to the listener as false.
				try {
					// Decode Bitmap
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
				Log.i("Campaign", "start download-2");
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			// Runs on the main thread, so the listener is called on the UI thread.
			if (result != null) {
				makeCacheDir();
				Log.i("Campaign", "onPostExecute-1");
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				// The PNG is encoded in memory and the listener is called before the file write,
				// so a failed write leaves the icon loaded but not cached.
				result.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				Campaign.this.icon = result;

				if (mListener != null) {
					mListener.onLoaded(true);
				}
				Log.i("Campaign", "onPostExecute-3");
				final File f = new File(getIconCacheName());
				try {
					// createNewFile does nothing if the file already exists; FileOutputStream
					// truncates it in either case.
					f.createNewFile();
					// write the bytes in file
					final FileOutputStream fo = new FileOutputStream(f);
					try {
						fo.write(bytes.toByteArray());
					} finally {
						fo.close();
					}
					Log.i("Campaign", "onPostExecute-4");
				} catch (final IOException e) {
					Log.i("Campaign", "onPostExecute-error");
					e.printStackTrace();
				}
			} else {
				if (mListener != null) {
					mListener.onLoaded(false);
				}
			}
		}
	}

	private String getIconCacheName() {
		// For package a.b the file is .promo/a.b.png under external storage, so campaigns with the
		// same package share one cache file.
		return getIconCachePath() + File.separator + packageName + ".png";
	}

	private String getIconCachePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + ".promo";
	}

	private void makeCacheDir() {
		final File f = new File(getIconCachePath());
		// mkdir creates only the last path level and returns false if the folder already exists;
		// that result is ignored.
		f.mkdir();
	}
}
