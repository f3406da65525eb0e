/*
 * Decodes an image in two passes. The first pass reads only the bounds; the second decodes with a
 * power-of-two sample size chosen so that both sides stay at least the wanted size.
 */
package asww.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file scaled down near the wanted size, so a large photo is not loaded whole.
 */
public class BitMapUtil {
	public static Bitmap getBitmap(String path, int w, int h) {
		if (path == null || !new java.io.File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 先只读宽高
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// A zero or negative size keeps the sample at 1, which decodes the full image.
		if (w > 0 && h > 0) {
			// Example: a 4000x3000 file at 500x500 gives sample 4. At sample 2 the halves are
			// 1000x750, still big enough; at 4 they would be 500x375, so the loop stops and the
			// decoded image is 1000x750.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
