/*
 * Creates the id file once in the app's files directory, then reads it back and caches the text in
 * a static field. Later calls in the same process skip the disk.
 */
package pepper.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on the first call after installation and kept in a private file, so it stays
 * the same until the app's data is cleared.
 */
public class InstallationId {

	private static final String FILE_NAME = "INSTALLATION";
	/**
	 * Guarded by the class lock that getId holds.
	 */
	private static String sId = null;

	private InstallationId() {}

	/**
	 * @throws RuntimeException when the file can neither be read nor written
	 */
	public synchronized static String getId(Context context) {
		if (sId == null) {
			File file = new File(context.getFilesDir(), FILE_NAME);
			try {
				// The id is written only when the file is missing; otherwise the stored text is
				// reused.
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				// Reads the whole file, which holds the 36-character UUID text written above.
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				sId = new String(bytes, "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sId;
	}

}
