/*
 * Holds a global debug switch, read through isDebug, and a root path constant.
 */
package cn.dradaria.analytic.util;

public class AppConfig {
	public static final String ROOT_PATH = "analytic";
	/** Debug模式 */
	public static boolean DEBUG = false;

	/**
	 * 是否打印debug日志
	 */
	public static boolean isDebug() {
		return DEBUG;
	}
}
