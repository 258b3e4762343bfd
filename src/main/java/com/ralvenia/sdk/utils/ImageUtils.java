/*
 * Downloads images from a URL string into app-private internal storage or a directory under
 * external storage, decodes bitmaps from a URL, a byte array, a content Uri or a drawable
 * resource, and writes bitmaps as JPEG. The save methods use external storage when it is mounted
 * writable and fall back to internal storage when the external write throws. Failures never escape
 * as exceptions: they become IMAGE_RECORDED.FAILED or a null bitmap. With a positive desiredSize,
 * the URL and Uri loaders read the source twice, first for the bounds only and then with a
 * power-of-two inSampleSize. All members are static and share no state.
 */
package com.ralvenia.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Image utilities to download, save and load images.
 * 
 */
public class ImageUtils {

	/**
	 * Result of a save: which storage received the file, or FAILED; value holds a lowercase label
	 * for each constant.
	 */
	public static enum IMAGE_RECORDED {
		INTERNAL("internal"), EXTERNAL("external"), FAILED("failed");

		public String value;

		private IMAGE_RECORDED(String val) {
			this.value = val;
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount returns false here but is accepted by
	 * isExternalStorageReadable.
	 */
	public static final boolean isExternalStorageWritable() {

		String state = Environment.getExternalStorageState();

		return (Environment.MEDIA_MOUNTED.equals(state));
	}

	public static final boolean isExternalStorageReadable() {

		String state = Environment.getExternalStorageState();

		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies the downloaded bytes into the app's private files directory, where MODE_PRIVATE
	 * replaces any file of the same name. Any Throwable, including a stream failure, is logged and
	 * mapped to FAILED.
	 */
	private static final IMAGE_RECORDED saveInternalFromUrl(Context pContext, String pFileName, String src) {
		IMAGE_RECORDED recorded;
		BufferedOutputStream fos = null;
		BufferedInputStream in = null;
		try {
			fos = new BufferedOutputStream(pContext.openFileOutput(pFileName,
					Context.MODE_PRIVATE));
			in = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(src));
			int size = 1024;
			int len = 0;
			byte[] buffer = new byte[size];

			// read returns -1 at end of stream, which ends the copy.
			while ((len = in.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				fos.flush();
			}

			fos.close();
			in.close();

			recorded = IMAGE_RECORDED.INTERNAL;
		} catch (Throwable t) {
			Log.e("ralvenia", t.getMessage(), t);
			recorded = IMAGE_RECORDED.FAILED;
		} finally {
			closeQuietly(fos);
			closeQuietly(in);
		}

		return recorded;
	}

	/**
	 * Writes to the external root plus "/" plus name_dir plus pFileName. The mkdirs result is
	 * ignored, so a directory that cannot be made shows up as the FileOutputStream throwing, which
	 * gives FAILED without any log entry.
	 */
	private static final IMAGE_RECORDED saveExternalFromUrl(String pFileName, String src, String name_dir) {

		File sdCard = Environment.getExternalStorageDirectory();

		// A null name_dir is concatenated as the text "null", producing a directory of that name.
		File dir = new File(sdCard.getAbsolutePath() + "/" + name_dir);

		dir.mkdirs();
		File file = new File(dir, pFileName);

		IMAGE_RECORDED recorded;

		FileOutputStream fos = null;
		BufferedInputStream in = null;
		try {
			fos = new FileOutputStream(file);
			in = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(src));

			int size = 1024;
			int len = 0;
			byte[] buffer = new byte[size];

			while ((len = in.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				fos.flush();
			}

			fos.close();
			in.close();

			recorded = IMAGE_RECORDED.EXTERNAL;

		} catch (Throwable t) {
			recorded = IMAGE_RECORDED.FAILED;
		} finally {
			closeQuietly(fos);
			closeQuietly(in);
		}

		return recorded;
	}

	/**
	 * 
	 * Save an image from a String URL in external storage preferably. if there
	 * is no external storage, or saving there fails, use internal storage
	 * (Context.MODE_PRIVATE). If no file name is given, the last item after
	 * the '/' symbol of the URL is used.
	 * 
	 * @param context
	 * @param src
	 * @param name_dir
	 * @param pFileName
	 * @return the image's recording status
	 */
	public static final IMAGE_RECORDED saveBitmapFromURL(Context context, String src, String name_dir, String pFileName) {

		IMAGE_RECORDED recorded;

		// Both null and empty src fail before any file or network access.
		if (src == null) {
			recorded = IMAGE_RECORDED.FAILED;
		} else if (src.equals("")) {
			recorded = IMAGE_RECORDED.FAILED;
		} else {
			if (pFileName == null || pFileName.equals("")) {
				// Takes the text after the last "/", so a src ending in "/img/logo.png" yields
				// "logo.png". A src with no "/" is used whole because lastIndexOf returns -1, and
				// a trailing "/" yields an empty name.
				pFileName = src.substring(src.lastIndexOf("/") + 1);
			}

			if (isExternalStorageWritable()) {
				// If the external save fails, the image is downloaded a second time for the
				// internal copy.
				recorded = ((saveExternalFromUrl(pFileName, src, name_dir) == IMAGE_RECORDED.FAILED) ? saveInternalFromUrl(
						context, pFileName, src)
						: IMAGE_RECORDED.EXTERNAL);
			} else {
				recorded = saveInternalFromUrl(context, pFileName, src);
			}
		}

		return recorded;
	}

	/**
	 * 
	 * Load a Bitmap from a URL. If desiredSize is positive, the image is
	 * downsampled by powers of two until neither side exceeds desiredSize.
	 * 
	 * @param src
	 * @param desiredSize
	 * @param pConfig
	 * @return the Bitmap loaded, or null on failure
	 */
	public static final Bitmap loadBitmapFromURL(String src, int desiredSize, Bitmap.Config pConfig) {

		Bitmap bitmap = null;

		BufferedInputStream buf = null;
		try {

			buf = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(src));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = pConfig; // Set Config value here

			if (desiredSize > 0) {
				options.inJustDecodeBounds = true;
			}

			if (desiredSize > 0) {
				// With inJustDecodeBounds set, decodeStream returns no bitmap. It only fills
				// outWidth and outHeight, and it consumes the stream.
				BitmapFactory.decodeStream(buf, null, options);

				int width_tmp = options.outWidth;
				int height_tmp = options.outHeight;
				int scale = 1;

				// Halves both sides until neither exceeds desiredSize, doubling scale each time.
				// For example, 1000x600 with desiredSize 300 goes to 500x300 and then 250x150,
				// giving scale 4. If the bounds pass fails, the sides are -1 and scale stays 1.
				while (true) {
					if ((width_tmp > desiredSize || height_tmp > desiredSize)) {
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					} else {
						break;
					}
				}

				buf.close();

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPreferredConfig = pConfig; // Set Config value here
				// The bounds pass consumed the first stream, so src is fetched again for the
				// sampled decode.
				buf = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(src));

				bitmap = BitmapFactory.decodeStream(buf, null, o2);

			} else {
				bitmap = BitmapFactory.decodeStream(buf, null, options);
			}

		} catch (Throwable t) {

		} finally {
			closeQuietly(buf);
		}

		// Null when src could not be read or decoded, including when decoding throws an Error such
		// as running out of memory.
		return bitmap;
	}

	/**
	 * Saves a quality-100 JPEG under pNameDir on external storage. Any Throwable falls back to the
	 * internal save, so an INTERNAL result here means the external attempt failed.
	 */
	private static final IMAGE_RECORDED saveBitmapFromLocalExternal(Context pContext, Bitmap pBitmap,
			String pFileName, final String pNameDir) {
		IMAGE_RECORDED recorded;

		try {
			File sdCard = Environment.getExternalStorageDirectory();

			File dir = new File(sdCard.getAbsolutePath() + "/" + pNameDir);
			dir.mkdirs();
			File file = new File(dir, pFileName);

			FileOutputStream os = new FileOutputStream(file);
			// EXTERNAL is reported whenever nothing throws; the boolean returned by compress does
			// not affect the result.
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();

			recorded = IMAGE_RECORDED.EXTERNAL;

		} catch (Throwable t) {
			recorded = saveBitmapFromLocalInternal(pContext, pBitmap, pFileName);
		}

		return recorded;
	}

	/**
	 * Writes the JPEG into the app-private files directory, replacing a file of the same name; any
	 * Throwable gives FAILED.
	 */
	private static final IMAGE_RECORDED saveBitmapFromLocalInternal(Context pContext, Bitmap pBitmap, String pFileName) {

		IMAGE_RECORDED recorded;

		try {

			BufferedOutputStream os = new BufferedOutputStream(pContext.openFileOutput(pFileName, Context.MODE_PRIVATE));
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();

			recorded = IMAGE_RECORDED.INTERNAL;
		} catch (Throwable t) {
			recorded = IMAGE_RECORDED.FAILED;
		}

		return recorded;
	}

	/**
	 * 
	 * Save a picture from a bitmap in external storage preferably otherwise in
	 * internal storage. The picture is saved as JPEG under the "pFileName" name.
	 * 
	 * @param pContext
	 * @param pBitmap
	 * @param pFileName
	 * @param pNameDir
	 * @return the image's recording status
	 */
	public static final IMAGE_RECORDED saveBitmapFromLocal(Context pContext, Bitmap pBitmap, String pFileName,
			final String pNameDir) {

		// Unlike saveBitmapFromURL, pFileName is used exactly as given, and JPEG data is written
		// whatever its extension.
		return ((isExternalStorageWritable()) ? saveBitmapFromLocalExternal(pContext, pBitmap, pFileName, pNameDir)
				: saveBitmapFromLocalInternal(pContext, pBitmap, pFileName));
	}

	/**
	 * Both decode passes read the same in-memory bytes, so nothing is fetched twice; context is
	 * not used. A null array throws inside the try, and the method returns null.
	 */
	public static final Bitmap loadBitmapFromLocalStream(byte[] imageAsBytes, Context context, int desiredSize,
			Bitmap.Config pConfig) {

		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = pConfig; // Set Config value here

			if (desiredSize > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);

				int width_tmp = options.outWidth;
				int height_tmp = options.outHeight;
				int scale = 1;

				while (true) {
					if ((width_tmp > desiredSize || height_tmp > desiredSize)) {
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					} else {
						break;
					}
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPreferredConfig = pConfig; // Set Config value here
				bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, o2);

			} else {
				// pConfig has no effect in this branch because no options object is passed.
				bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
			}

		} catch (Throwable t) {
		} 

		return bitmap;
	}

	/**
	 * Same two-pass decode as loadBitmapFromURL, but it reads a content Uri through the
	 * ContentResolver and reopens the Uri for the sampled pass. notifyChange runs outside the try,
	 * so an exception there reaches the caller.
	 */
	public static final Bitmap loadBitmapFromLocalStream(Uri uri, Context context, int desiredSize,
			Bitmap.Config pConfig) {

		ContentResolver cr = context.getContentResolver();
		cr.notifyChange(uri, null);

		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {

			inputStream = cr.openInputStream(uri);
			BufferedInputStream buf = new BufferedInputStream(inputStream);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = pConfig; // Set Config value here

			if (desiredSize > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(buf, null, options);

				int width_tmp = options.outWidth;
				int height_tmp = options.outHeight;
				int scale = 1;

				while (true) {
					if ((width_tmp > desiredSize || height_tmp > desiredSize)) {
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					} else {
						break;
					}
				}

				buf.close();

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPreferredConfig = pConfig; // Set Config value here
				inputStream = cr.openInputStream(uri);
				buf = new BufferedInputStream(inputStream);
				bitmap = BitmapFactory.decodeStream(buf, null, o2);

			} else {
				bitmap = BitmapFactory.decodeStream(buf, null, options);
			}

		} catch (Throwable t) {
		} finally {

			// Closes the stream opened last, whichever branch ran, and ignores any error from the
			// close so the result is still returned.
			closeQuietly(inputStream);
		}

		return bitmap;
	}

	/**
	 * Scales so the shorter side equals desiredSize while keeping the aspect ratio. For example,
	 * 800x400 with 200 gives coeff 2.0 and a 400x200 result, while 300x600 gives 200x400. Square
	 * images take the else branch, and the int cast truncates the computed side.
	 */
	public static final Bitmap loadBitmapScaled(Bitmap oldbitmap, int desiredSize) {

		final float coeff = (float) oldbitmap.getWidth() / (float) oldbitmap.getHeight();

		Bitmap bmp;

		if (oldbitmap.getWidth() > oldbitmap.getHeight()) {

			bmp = Bitmap.createScaledBitmap(oldbitmap, (int) (desiredSize * coeff), desiredSize, true);

		} else {

			bmp = Bitmap.createScaledBitmap(oldbitmap, desiredSize, (int) (desiredSize / coeff), true);
		}

		return bmp;
	}

	/**
	 * Looks up a drawable by name in the app's own package. An unknown name gives identifier 0,
	 * and the method then returns null.
	 */
	public static final Bitmap loadBitmapFromTag(Context context, String nomImage) {

		Bitmap bitmap = null;

		try {
			Resources ressources = context.getResources();
			bitmap = BitmapFactory.decodeResource(ressources,
					ressources.getIdentifier(nomImage, "drawable", context.getPackageName()));

		} catch (Exception e) {
		}

		return bitmap;
	}
}
