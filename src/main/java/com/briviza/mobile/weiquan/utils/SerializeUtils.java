/*
 * Writes an object to a file with Java serialization and reads it back for caching, and both
 * methods swallow every exception after printing it.
 */
package com.briviza.mobile.weiquan.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件, 用于缓存
 */
public final class SerializeUtils {

	private SerializeUtils() {
	}

	/**
	 * 把对象写入文件, 失败时只打印异常
	 */
	public static void serialization(String filePath, Object obj) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filePath))) {
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从文件读出对象, 读不出(文件损坏或类已改变)时返回null
	 */
	public static Object deserialization(String filePath) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath))) {
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file, a partly written file or a changed class all end here, so a null
			// result can't be told apart from a stored null.
			return null;
		}
	}
}
