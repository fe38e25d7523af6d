/*
 * File-system helpers for existence checks, directory creation, single and recursive deletion, and
 * saving a Bitmap as a JPEG.
 */
package com.gallanor.app.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static boolean checkFilePathExists(String path) {
		return new File(path).exists();
	}

	public static boolean mkDir(String path) {
		// mkdirs also returns false when the directory already exists, not only when creation
		// fails.
		return new File(path).mkdirs();
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteFileWithPath(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			// Children go first because File.delete does not remove a non-empty directory.
			for (File child : children) {
				deleteFileWithPath(child.getPath());
			}
		}
		file.delete();
	}

	/**
	 * 以JPEG保存图片, 需要时创建文件夹
	 */
	public static void saveImage(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 100 keeps the most detail; the finally block closes the stream even if
			// compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
