/*
 * Writes a bitmap to a file as a JPEG at quality 100 on the calling thread and reports the outcome
 * with a toast. Any missing parent directories are created first.
 */
package com.selvitix.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class Saver {
	public static void saveImg(File pic, Bitmap picture,Context context) {
		folderExists(pic);
		try {

			FileOutputStream out = new FileOutputStream(pic);
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Log.i(Saver.class.toString(), " picture writed at: "
					+ pic.getAbsolutePath());
            Toast.makeText(context, "Picture Saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// On any exception the file, which may be partly written, is deleted, so no broken
			// image is left at that path.
			pic.delete();
			Log.i(Saver.class.toString(), " picture writing error: "
					+ e.getMessage());
            Toast.makeText(context, "Picture not Saved", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates the whole parent directory chain of file when it does not exist yet.
	 */
	private static void folderExists(final File file) {

		final File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

	}
}
