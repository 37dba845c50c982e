package com.lanvenix.lemang.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lanvenix.lemang.bitmapdecoder.LocalBitmapDecoder;
import com.lanvenix.lemang.bitmapdecoder.OnlineBitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers over the bitmapdecoder classes. DIR holds saved and cached bitmaps, TMP_DIR the
 * files that the picker and the camera write; both live in the app's external files directory.
 */
public class BitmapUtil {
	private static final String FILES_DIR = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.lanvenix.lemang/files";
	public static final String DIR = FILES_DIR + "/images";
	public static final String TMP_DIR = FILES_DIR + "/tmp";

	static {
		new File(DIR).mkdirs();
		new File(TMP_DIR).mkdirs();
	}

	/**
	 * Decodes a file at the given size; the quality is not used for a local file.
	 */
	public static Bitmap getLocalBitmap(boolean bKeepRatio, String filePath, int quality,
			int width, int height) {
		LocalBitmapDecoder decoder = new LocalBitmapDecoder(width, height);
		decoder.setKeepRatio(bKeepRatio);
		decoder.setBitmapFilePath(filePath);
		return decoder.decode();
	}

	/**
	 * Downloads and decodes an image; the decoder also saves it to DIR with the given quality.
	 * A null url (a user without a photo) gives null.
	 */
	public static Bitmap getOnlineBitmap(String url, int quality, boolean bCheckLocal,
			int width, int height) {
		if (url == null) {
			return null;
		}
		OnlineBitmapDecoder decoder = new OnlineBitmapDecoder(width, height, bCheckLocal);
		decoder.setBitmapUrl(url);
		decoder.setQuantity(quality);
		return decoder.decode();
	}

	/**
	 * Writes the bitmap as dir/fileName, PNG for a ".png" name and JPEG otherwise. Returns the
	 * absolute path, or null on failure.
	 */
	public static String saveBmpToSd(Bitmap bmp, String dir, String fileName, int quality) {
		File file = new File(dir, fileName);
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			Bitmap.CompressFormat format = fileName.endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			if (bmp.compress(format, quality, fos)) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
