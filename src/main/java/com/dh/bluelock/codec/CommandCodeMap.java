/*
 * One-entry lookup filled by the constructor; any other key returns null, as HashMap does.
 */
package com.dh.bluelock.codec;

import java.util.HashMap;

/**
 * 产品码表: the product code written into every frame ("ff9b") and its value. The locks also
 * advertise their device id under this value as BLE manufacturer id (see LEDevice).
 */
final class CommandCodeMap extends HashMap<String, Integer> {
	CommandCodeMap() {
		put("ff9b", 0xFF9B);
	}
}
