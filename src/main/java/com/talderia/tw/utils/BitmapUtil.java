/*
 * Writes a bitmap to a file as JPEG at quality 80 out of 100, creating the parent directories
 * first. IO errors are only printed, and the method returns normally either way.
 */
package com.talderia.tw.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 把图片以JPEG写入文件（所在目录不存在时先建好）
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
