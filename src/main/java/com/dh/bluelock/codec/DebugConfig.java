/*
 * Static, process-wide switch, off by default; set it to true to see debug output.
 */
package com.dh.bluelock.codec;

/** 调试开关: FrameCodec.logDebug prints only when enabled. */
public final class DebugConfig {
	public static boolean enabled = false;
}
