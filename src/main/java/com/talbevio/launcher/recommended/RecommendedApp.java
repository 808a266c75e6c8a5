/*
 * Holds one recommended app's package id, title, icon and links, and keeps its icon in a PNG cache
 * under the external storage ".recommended" folder, named after the package id. Constructors
 * either fetch title and icon link from the store page, use a bundled drawable, or take the data
 * given and start loadIcon. loadIcon reads the cached file unless a reload is forced; otherwise
 * DownloadImage fetches, scales and caches the image and sets the icon. The static load and remove
 * methods and save persist the fields in SharedPreferences under keys built from a list name and a
 * slot index.
 */
package com.talbevio.launcher.recommended;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.launcher.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RecommendedApp {
	private Context mContext = null;

	private String packageId;
	private String text;
	private Drawable icon = null;
	/**
	 * When true, loadIcon ignores any cached file and downloads the icon again.
	 */
	private boolean forceIconReload = false;
	/**
	 * Becomes true once an icon comes from the cache or a bundled drawable, or once a downloaded
	 * icon is written to the cache.
	 */
	private boolean loaded;
	private boolean predifined;

	private String iconLink;
	private String refLink = "";
	private String impLink = "";
	private int offerType = 0;

	public static final int OUR = 0;
	public static final int LEADBOLT = 1;

	/**
	 * Starts from the package id alone: the title is the no-title string until loadInfo and
	 * loadIcon, run in order on a background task, fill in title, icon link and icon.
	 */
	public RecommendedApp(String packageId_, String refLink_, Context context) {
		mContext = context;
		packageId = packageId_;
		refLink = refLink_;
		text = context.getString(R.string.leadbolt_no_title);
		forceIconReload = false;
		loaded = false;
		predifined = false;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				loadInfo();
				loadIcon();

				return null;
			}
		}.execute();
	}

	/**
	 * The bundled drawable must be a BitmapDrawable for the cast; there is no network or cache
	 * use, so the app is loaded and predefined at once.
	 */
	public RecommendedApp(String packageId_, String text_, Context context, int iconId) {
		packageId = packageId_;
		text = text_;

		BitmapDrawable defIcon = (BitmapDrawable) context.getResources().getDrawable(iconId);

		initIcon(defIcon.getBitmap());

		loaded = true;
		predifined = true;
	}

	/**
	 * Uses the caller's icon link and starts loading the icon immediately, so the icon may appear
	 * later.
	 */
	public RecommendedApp(String packageId_, String text_, String iconLink_, boolean forceIconReload_) {
		packageId = packageId_;
		iconLink = iconLink_;
		text = text_;
		forceIconReload = forceIconReload_;
		loaded = false;
		predifined = false;
		
		loadIcon();
	}

	/**
	 * Same as the previous constructor, but also keeps the referral and impression links.
	 */
	public RecommendedApp(String packageId_, String text_, String iconLink_, boolean forceIconReload_, String refLink_,
			String impLink_) {
		packageId = packageId_;
		iconLink = iconLink_;
		refLink = refLink_;
		impLink = impLink_;
		text = text_;
		forceIconReload = forceIconReload_;
		loaded = false;
		predifined = false;
		
		loadIcon();
	}

	private void makeCacheDir() {
		File f = new File(getIconCachePath());
		f.mkdir();
	}

	private String getIconCachePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".recommended";
	}

	private String getIconCacheName() {
		// Only the last path part of packageId + ".png" is kept, so "a/b" is cached as "b.png" in
		// the cache folder.
		return new File(getIconCachePath(), new File(packageId + ".png").getName()).getAbsolutePath();
	}

	public String toString() {
		return "|" + text + "|" + packageId + "|" + refLink + "|";
	}

	private void loadInfo() {
		Log.d("RecommendedApp", "loadInfo");

		try {
			String url = "https://play.google.com/store/apps/details?hl=en&id=" + packageId;
			Log.d("RecommendedApp", "try get doc=" + url);
			// Takes the first cover image src as icon link and the first title div text as title.
			// If a selector matches nothing, first() returns null, the exception is caught and the
			// remaining fields keep their earlier values.
			Document doc = Jsoup.connect(url).get().normalise();
			Log.d("RecommendedApp", "successfull");
			Element element = doc.select("img.cover-image").first();
			iconLink = element.attr("src");

			Log.d("RecommendedApp", "icon=" + iconLink);

			Element titleElement = doc.select("div.document-title").first();
			text = titleElement.text();

			Log.d("RecommendedApp", "title=" + text);

			Log.d("RecommendedApp", "loadInfo done");
		} catch (Exception e) {
			Log.d("RecommendedApp", "exeption");
			e.printStackTrace();
		}
	}

	public void loadIcon() {
		File imgFile = new File(getIconCacheName());
		Log.i("Recommended", "loadIcon imgFile.exists()=" + imgFile.exists() + " file = " + getIconCachePath());
		// Without a usable cached file the download runs on the thread pool executor, so several
		// icons load in parallel; icon and loaded change later, in DownloadImage.onPostExecute.
		if (imgFile.exists() && !forceIconReload) {
			Bitmap btmpIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			initIcon(btmpIcon);
			loaded = true;
		} else {
			try {
				new DownloadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconLink);
			} catch (Exception e) {
				loaded = false;
			}
		}
	}

	private void initIcon(Bitmap btmpIcon) {

		icon = Utilities.createIconDrawable(btmpIcon);
	}

	/**
	 * Keys take the form "<name>_<i>_<field>", except offerType and forceIconReload3, which lack
	 * the last underscore; name "top" and i 2 give "top_2_text" and "top_2offerType". A missing
	 * forceIconReload3 counts as true, so the first load of a slot downloads its icon fresh and
	 * stores false, and later loads use the cache.
	 */
	public static RecommendedApp load(int i, String name, SharedPreferences pref) {
		String packageId = pref.getString(name + "_" + i + "_packageId", "");
		Log.e("RecommendedApp", "load app=" + packageId);
		String text = pref.getString(name + "_" + i + "_text", "");
		String iconLink = pref.getString(name + "_" + i + "_iconLink", "");
		String refLink = pref.getString(name + "_" + i + "_refLink", "");
		String impLink = pref.getString(name + "_" + i + "_impLink", "");
		int offerType = pref.getInt(name + "_" + i + "offerType", OUR);
		boolean forceIconReload = pref.getBoolean(name + "_" + i + "forceIconReload3", true);

		if (forceIconReload) {
			Editor editor = pref.edit();
			editor.putBoolean(name + "_" + i + "forceIconReload3", false);
			editor.commit();
			Log.e("RecommendedApp", "force reload app=" + packageId);
		}

		RecommendedApp app = new RecommendedApp(packageId, text, iconLink, forceIconReload, refLink, impLink);
		app.setOfferType(offerType);

		return app;
	}

	/**
	 * Removes every key that load reads for slot i.
	 */
	public static void remove(int i, String name, Editor editor) {
		editor.remove(name + "_" + i + "_packageId").apply();
		editor.remove(name + "_" + i + "_text").apply();
		editor.remove(name + "_" + i + "_iconLink").apply();
		editor.remove(name + "_" + i + "_refLink").apply();
		editor.remove(name + "_" + i + "_impLink").apply();
		editor.remove(name + "_" + i + "offerType").apply();
		editor.remove(name + "_" + i + "forceIconReload3").apply();
		editor.commit();
	}

	/**
	 * Writes slot i to the editor without committing, so the caller must commit or apply.
	 * forceIconReload3 is not written here.
	 */
	public void save(int i, String name, Editor editor) {
		editor.putString(name + "_" + i + "_packageId", packageId);
		editor.putString(name + "_" + i + "_text", text);
		editor.putString(name + "_" + i + "_iconLink", iconLink);
		editor.putString(name + "_" + i + "_refLink", refLink);
		editor.putString(name + "_" + i + "_impLink", impLink);
		editor.putInt(name + "_" + i + "offerType", offerType);
	}

	/**
	 * An empty referral link falls back to the store details page for packageId.
	 */
	public String getLink() {
		if (refLink.equals(""))
			return "https://play.google.com/store/apps/details?id=" + packageId;
		else
			return refLink;
	}

	// getters setters
	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getRefLink() {
		return refLink;
	}

	public void setRefLink(String refLink) {
		this.refLink = refLink;
	}

	public void setImpLink(String impLink) {
		this.impLink = impLink;
	}

	public String getImpLink() {
		return impLink;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isForceIconReload() {
		return forceIconReload;
	}

	public void setForceIconReload(boolean forceIconReload) {
		this.forceIconReload = forceIconReload;
	}

	public boolean isPredifined() {
		return predifined;
	}

	public int getOfferType() {
		return offerType;
	}

	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... URL) {
			Thread.currentThread().setName(URL[0]);
			String imageURL = URL[0];
			Bitmap bitmap = null;
			try {
				Log.i("RecommendedApp", "start download");

				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);

				// With a Launcher instance the bitmap is scaled to an app_icon_size square;
				// otherwise it keeps its downloaded size. A failed download or decode yields null.
				Launcher launcher = Launcher.getInstance();
				if (launcher != null) {
					final Resources res = launcher.getResources();
					int iconSize = (int) res.getDimension(R.dimen.app_icon_size);
					bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
				}
				Log.i("RecommendedApp", "start download-2");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Runs on the UI thread; a null result leaves icon and loaded unchanged. The icon is
			// set before the file is written, so a failed write still shows the icon, but loaded
			// stays false.
			if (result != null) {
				makeCacheDir();

				Log.i("RecommendedApp", "onPostExecute-1");

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// PNG is lossless, so the whole bitmap is kept in the cache file.
				result.compress(Bitmap.CompressFormat.PNG, 100, bytes);

				initIcon(result);
				Log.i("RecommendedApp", "onPostExecute-3");
				File f = new File(getIconCacheName());

				try {
					f.createNewFile();

					FileOutputStream fo = new FileOutputStream(f);

					fo.write(bytes.toByteArray());

					fo.close();
					Log.i("RecommendedApp", "onPostExecute-4");
					loaded = true;
				} catch (IOException e) {
					Log.i("RecommendedApp", "onPostExecute-error");
					e.printStackTrace();
				}
			}

		}
	}
}
