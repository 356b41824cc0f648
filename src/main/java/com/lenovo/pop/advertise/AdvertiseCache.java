/*
 * Keeps advertisement lists as Java-serialized files in the app's private file storage, with one
 * fixed file name per list kind. The typed load and save wrappers delegate to loadObject and
 * saveObject. Every method except fileExists is static synchronized on the class, so a read and a
 * write of the cache cannot interleave across threads. Loads return null when the file is absent
 * or cannot be read.
 */
package com.lenovo.pop.advertise;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AdvertiseCache {
	/**
	 * 从缓存中读取富文本广告列表
	 * 
	 * @param context
	 *            上下文对象
	 * @return 广告列表
	 */
	public static synchronized AdvertiseList loadRichTextList(Context context) {
		// Returns null when nothing has been cached yet or the cached file could not be
		// deserialized.
		return (AdvertiseList) loadObject(context, "AdvertiseList_richtext");
	}

	public static synchronized AdvertiseList load123List(Context context) {
		return (AdvertiseList) loadObject(context, "AdvertiseList_123");
	}

	/**
	 * 将富文本广告列表写入缓存
	 * 
	 * @param context
	 *            上下文对象
	 * @param info
	 *            广告列表
	 */
	public static synchronized void saveRichTextList(Context context, AdvertiseList info) {
		// A null list is ignored, so the existing cache file is kept rather than overwritten or
		// cleared.
		if (info != null) {
		    saveObject(context, info, "AdvertiseList_richtext");
		}
	}

	public static synchronized void save123List(Context context, AdvertiseList info) {
		if (info != null) {
		    saveObject(context, info, "AdvertiseList_123");
		}
	}

	/**
	 * 保存对象，成功返回true
	 */
	public static synchronized boolean saveObject(Context context, Serializable ser,
			String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean result = false;
		try {
			// MODE_PRIVATE truncates any existing file of this name, so each save fully replaces
			// the previous object.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// true is set only after writeObject and flush both succeed; any exception leaves
			// false, and close failures below do not change it.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The object stream is closed before the file stream; each close has its own catch
				// so one failure does not skip the other.
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {

			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {

			}
		}
		return result;

	}

	/**
	 * 读取对象，失败返回null
	 */
	public static synchronized Serializable loadObject(Context context, String file) {
		// Checking existence first returns null for a missing file without opening it.
		if (!fileExists(context, file)) {
			return null;
		}

		Serializable ser = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {

		} catch (Exception e) {
			e.printStackTrace();
			// A class mismatch means the stored object can never be read again, so the file is
			// deleted and the next save starts fresh; other read errors leave the file in place.
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {

			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {

			}
		}

		return ser;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean fileExists(Context context, String name) {
		File file = context.getFileStreamPath(name);

		return file.exists();
	}
}
