package com.dorsania.emojikeyboard;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A dictionary read from its streams; a missing file leaves a null stream, which is skipped.
 * getSize() is the number of bytes read, so an empty dictionary counts as none.
 */
public class BinaryNativeDictionary {
	/**
	 * Counts bytes across all streams, so a dictionary split over several files sums their sizes.
	 */
	private int mSize = 0;

	public BinaryNativeDictionary(Context context, InputStream[] streams, int dicTypeId) {
		byte[] buffer = new byte[4096];
		for (InputStream stream : streams) {
			if (stream == null) {
				continue;
			}
			try {
				// read() returns -1 at end of stream, so a zero-byte file adds nothing and leaves
				// the size at 0.
				for (int n; (n = stream.read(buffer)) > 0;) {
					mSize += n;
				}
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getSize() {
		return mSize;
	}
}
