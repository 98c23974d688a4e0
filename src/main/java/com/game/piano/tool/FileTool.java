/*
 * Reads a text file from the app's assets into one String through the application context, and
 * returns null if opening or reading fails.
 */
package com.game.piano.tool;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具类
 *
 */

public class FileTool {

	private static final String TAG = "FileTool";

	/**
	 * 从APK的Assets文件夹中获取文件内容并且转为String返回
	 */
	public static String getStringFromAssets(String fileName) {
		try {
			AssetManager assets = MyApplication.getContext().getAssets();
			InputStreamReader inputReader = new InputStreamReader(assets.open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			// Each line gets a newline appended, so a file holding "a\nb" yields "a\nb\n" even
			// without a final newline.
			while ((line = bufReader.readLine()) != null) {
				result += line + "\n";
			}
			bufReader.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
}
