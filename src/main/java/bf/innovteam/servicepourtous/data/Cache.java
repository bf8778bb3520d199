package bf.innovteam.servicepourtous.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per key, in a file of that name among the app's private files, or
 * its external files when external is true.
 */
public class Cache {

	private static File getFile(Context context, String key, boolean external) {
		File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
		return new File(dir, key);
	}

	/**
	 * Gives the object saved under key, or null when there is none or it can't be read back.
	 */
	public static Object readData(Context context, String key) {
		File file = getFile(context, key, false);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveData(Context context, String key, Object data, boolean external) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, key, external)))) {
			out.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean deleteData(Context context, String key, boolean external) {
		return getFile(context, key, external).delete();
	}
}
