/*
 * Downloads an image over HTTP, decodes it from the bytes held in memory, and saves each decoded
 * bitmap to storage under the URL's last path segment. The download runs in computeBitmapSize
 * during the base class's bounds pass, and it keeps the bytes in mBitmapBytes. doDecode then
 * decodes those same bytes with the chosen sample size. setBitmapUrl must be called before decode.
 */
package com.lanvenix.lemang.bitmapdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OnlineBitmapDecoder extends AbstractBitmapDecoder {

	public OnlineBitmapDecoder(int width, int height, boolean bCheckLocal) {
		super(width, height);
	}

	private String mBitmapUrl;
	private String mFileName;
	private byte[] mBitmapBytes = new byte[] {};
	private int mQuantity;

	public void setBitmapUrl(String url) {
		mBitmapUrl = url;
		int fileNameStartIdx = url.lastIndexOf("/");
		// The name is the text after the last "/": "a/b/c.png" gives "c.png". With no slash,
		// lastIndexOf returns -1 and the whole URL is used.
		mFileName = url.substring(fileNameStartIdx + 1, url.length());
	}

	/**
	 * This value is passed as-is to BitmapUtil.saveBmpToSd when a bitmap is saved.
	 */
	public void setQuantity(int q) {
		mQuantity = q;
	}

	@Override
	protected void computeBitmapSize(BitmapFactory.Options options) {
		try {
			// Get HTTP GET request
			HttpGet httpGet = new HttpGet(mBitmapUrl);

			// Get HTTP client and send request
			DefaultHttpClient httpClient = Utils.getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Check reponse status
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// A non-200 status, a missing entity or any exception leaves mBitmapBytes as it was.
			// Exceptions are printed and not rethrown, so decode still goes on.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();
					// Get bitmap
					decodeBitmap(is, options);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Bitmap doDecode(BitmapFactory.Options options) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(mBitmapBytes, 0,
				mBitmapBytes.length, options);
		if (bitmap != null) {
			// The saved bitmap is the sampled decode, taken before the base class rescales it to
			// the target size.
			BitmapUtil.saveBmpToSd(bitmap, BitmapUtil.DIR, mFileName, mQuantity);
		}
		return bitmap;
	}

	private Bitmap decodeBitmap(InputStream is, BitmapFactory.Options options)
			throws IOException {
		if (is == null) {
			return null;
		}

		mBitmapBytes = inputStream2ByteArr(is);
		// During the bounds pass this returns no bitmap and only fills outWidth and outHeight;
		// what matters is the bytes stored above.
		Bitmap bitmap = BitmapFactory.decodeByteArray(mBitmapBytes, 0,
				mBitmapBytes.length, options);

		return bitmap;
	}

	private byte[] inputStream2ByteArr(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buff[] = new byte[1024];
		int len;
		// Closes the network stream once it is read, or when reading fails. Closing a
		// ByteArrayOutputStream has no effect.
		try {
			while ((len = inputStream.read(buff)) != -1) {
				outputStream.write(buff, 0, len);
			}
		} finally {
			inputStream.close();
		}
		outputStream.close();
		return outputStream.toByteArray();
	}
}
