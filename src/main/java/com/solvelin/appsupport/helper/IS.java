package com.solvelin.appsupport.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers */
public class IS {

	public interface FileOutputRunnable<T> {
		void run(T t) throws IOException;
	}

	/**
	 * Opens the uri (a file or content uri) for writing, replacing its content, runs the writer on
	 * the stream and closes it.
	 *
	 * @throws FileNotFoundException when the uri cannot be opened for writing
	 */
	public static void writeToUri(@NonNull Context context, @NonNull Uri uri, @NonNull FileOutputRunnable<FileOutputStream> writer) throws IOException {
		FileOutputStream out;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			out = new FileOutputStream(new File(uri.getPath()));
		} else {
			AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "rwt");
			if (fd == null)
				throw new FileNotFoundException("Cannot open " + uri);
			out = fd.createOutputStream();
		}
		try {
			writer.run(out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Reads the whole stream and closes it */
	@NonNull
	public static byte[] getByteArrayFromInputStream(@NonNull InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			for (int n; (n = in.read(buf)) != -1; )
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Content of the file as UTF-8 text, or null when it cannot be read */
	@Nullable
	public static String getStringFromFile(@NonNull String path) {
		try {
			return new String(getByteArrayFromInputStream(new FileInputStream(path)), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
