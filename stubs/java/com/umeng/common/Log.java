package com.umeng.common;

/**
 * Stand-in for Umeng's log switch: the SDK's own logging, which the app turns on.
 */
public class Log {
	public static boolean LOG = false;
}
