/*
 * Shrinks a picture in two decoding passes. The first pass reads only its size, the second decodes
 * at a power-of-two sample size chosen from that, and the result is written as JPEG at
 * JPEG_QUALITY.
 */
package com.fenlavel.android.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
	private static final int MAX_SIZE = 1024;
	private static final int JPEG_QUALITY = 80;

	private ImageCompressor() {
	}

	/**
	 * Decodes the picture at path so that neither side exceeds MAX_SIZE, writes it to outFile as
	 * JPEG and returns it; null when the picture cannot be decoded.
	 */
	public static Bitmap compressImage(String path, File outFile) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until both sides fit: 4000x3000 gives 2000x1500 at 2, then 1000x750
		// at 4, where the loop stops.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and the pixels are really decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		if (outFile != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(outFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} catch (IOException e) {
				// A failed write is only logged; the decoded bitmap is still returned.
				Log.e("BEEPER", "Could not write " + outFile + ": " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return bitmap;
	}
}
