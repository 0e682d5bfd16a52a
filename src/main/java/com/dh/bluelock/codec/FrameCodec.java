/*
 * Builds outgoing command frames and reads fields out of incoming response frames, all as hex
 * strings. Each builder assembles a command part from an op byte, the literal ff9b, the mac
 * address when resolveId allows it, the guid and command fields. It then prefixes AA55 and a
 * one-byte length, and appends the XOR byte from computeChecksum. Numbers are rendered through
 * toPaddedHex, and times use the packed 32-bit layout shared by buildTimestampField and
 * encodeDateTime, which decodeTimestamp reverses for parseRecordList. Parsers strip spaces, skip
 * the first 12 hex characters and append fixed-offset substrings to a list the caller supplies;
 * parseOpCode, parseResultByte and parseHeaderPrefix read that skipped header themselves. All
 * state is static, and the only mutable shared object in use is the date formatter read by
 * decodeTimestamp.
 */
package com.dh.bluelock.codec;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FrameCodec {
	private static final Map ffCodeMap = new CommandCodeMap();
	// 16-byte AES key (placeholder value)
	public static final byte[] keyBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	static final Map valueMap = new ValueMap();
	private static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Used by decodeTimestamp for every decoded record time; the pattern is all numeric, so the
	 * locale only supplies the digit forms.
	 */
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.CHINA);
	private static String datePattern = "yyyy-MM-dd";
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.CHINA);

	/**
	 * Unboxes whatever the map holds under the key ff9b. If there is no such entry, unboxing null
	 * throws NullPointerException, and a value that is not an Integer throws ClassCastException.
	 */
	public static final int getFf9bValue() {
		return (Integer) ffCodeMap.get("ff9b");
	}

	public static String buildQueryAllFrame()
	{
		// No address or guid here, just ffffffff. Traced through: the command part is 14 hex
		// characters, which is 7 bytes, so the length is 7 + 1 = 8, written 08. The XOR of
		// 08,7A,FF,9B,FF,FF,FF,FF is 16, so the result is AA55087Aff9bffffffff16.
		String commandPart = "7Aff9b" + "ffffffff";
		// Every builder uses this rule: the length byte is the command byte count plus one, and
		// AA55 is never counted. toPaddedHex keeps only the low byte, so a command part longer
		// than 254 bytes wraps around.
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		// The checksum covers the length byte and the command part but not AA55. A command string
		// with an odd number of characters loses its last character in both the length division
		// and hexToBytes.
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildUnlockFrame(String macAddress, String guid)
	{
		// resolveId adds macAddress only for an 8-character guid. The trailing field is the
		// current packed time, so two calls in different seconds give different frames and
		// checksums.
		String commandPart = "1Bff9b" + resolveId(macAddress, guid) + guid + buildTimestampField();
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildDisableFrame(String macAddress, String guid)
	{
		// Same layout as buildUnlockFrame, with op byte 1C.
		String commandPart = "1Cff9b" + resolveId(macAddress, guid) + guid + buildTimestampField();
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildEnableFrame(String macAddress, String guid, int channel)
	{
		// channel takes a single byte, so values above 255 keep only their low byte; for example,
		// 256 is sent as 00.
		String commandPart = "43ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(channel, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildCardFrame(String macAddress, String guid, int channel, int cardIndex, String cardHex)
	{
		// cardHex is inserted as given and must already be hex. After it come the channel as two
		// bytes and the card index as one byte.
		String commandPart = "42ff9b" + resolveId(macAddress, guid) + guid + cardHex + toPaddedHex(channel, 4) + toPaddedHex(cardIndex, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		return frame;

	}

	public static String buildPasswordFrame(String macAddress, String guid, int channel, String passwordHex)
	{
		String resolvedId = resolveId(macAddress, guid);
		// passwordHex is appended verbatim after the one-byte channel, so its length sets the
		// frame length.
		String commandPart = "24ff9b" + resolvedId + guid + toPaddedHex(channel, 2) + passwordHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		if ("ffd1".equals("ff9b"))
		{
			String newPassword = "FFFFFFFF";
			Date from = new Date();
			return buildKeypadPasswordFrameAt(resolvedId, guid, channel, passwordHex, newPassword, from);
		}
		else
		{
			return frame;
		}
	}

	public static String buildKeyFrame(String macAddress, String guid, String keyType, int channel, String keyName)
	{
		String resolvedId = resolveId(macAddress, guid);
		// getBytes uses the platform default charset, so non-ASCII names depend on that setting.
		// For example, "AB" becomes 4142.
		String nameHex = bytesToHex(keyName.getBytes());
		// Layout after the guid: a two-byte channel, keyType verbatim, a fixed 00 byte, a one-byte
		// name length (the byte count, 2 for "AB"), then the name bytes.
		String commandPart = "02ff9b" + resolvedId + guid + toPaddedHex(channel, 4) + keyType + "00" + toPaddedHex(nameHex.length() / 2, 2) + nameHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		return frame;

	}

	public static String buildNameFrame(String macAddress, String guid, String nameText)
	{
		// nameText is appended without any encoding, so callers must pass hex. buildDataFrame, by
		// contrast, converts plain text.
		String commandPart = "18ff9b" + resolveId(macAddress, guid) + guid + nameText;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildDataFrame(String macAddress, String guid, String frameText)
	{
		String resolvedId = resolveId(macAddress, guid);
		byte[] frameBytes = frameText.getBytes();
		// Text becomes hex bytes behind a one-byte count; for example, "hi" gives 02 followed by
		// 6869. A text of 256 bytes or more wraps the count.
		String dataHex = bytesToHex(frameBytes);
		String commandPart = "19ff9b" + resolvedId + guid + toPaddedHex(frameBytes.length, 2) + dataHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		return frame;

	}


	/**
	 * 对长度和有效负载部分做异或校验.
	 *
	 * @return 返回2位十六进制的校验结果
	 */
	public static String computeChecksum(String hexDataText)
	{
		int checksumSum = 00;
		// The input must be an even-length hex string; a non-hex character makes hexToBytes throw
		// NumberFormatException, and empty input gives 00.
		byte[] dataBytes = hexToBytes(hexDataText);
		for (int i = 0; i < dataBytes.length; i++)
		{
			checksumSum ^= dataBytes[i]; // 异或
		}
		// Each byte is sign-extended when XORed into the int, so a byte FF contributes FFFFFFFF
		// and the high bits may end up set. Keeping only the last two hex digits leaves exactly
		// the XOR of the raw bytes.
		return toPaddedHex(checksumSum, 2);

	}

	public static String buildDataFrameF(String macAddress, String guid, String frameText)
	{
		String resolvedId = resolveId(macAddress, guid);
		byte[] frameBytes = frameText.getBytes();
		String dataHex = bytesToHex(frameBytes);
		// Same layout as buildDataFrame, with op byte 53 in place of 19.
		String commandPart = "53ff9b" + resolvedId + guid + toPaddedHex(frameBytes.length, 2) + dataHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		return frame;

	}

	public static String buildRecordFrame(String macAddress, String guid, int year, int month, int day, int hour)
	{
		// The fields are plain binary and not packed: year and month take two bytes each, day one
		// byte and hour two bytes. The caller decides whether year is full or an offset, since
		// nothing here adjusts it.
		String commandPart = "16ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(year, 4) + toPaddedHex(month, 4) + toPaddedHex(day, 2)
				+ toPaddedHex(hour, 4);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildRecordFrameExt(String macAddress, String guid, int year, int month, int day, int hour, int minuteSecondPacked)
	{
		// Same as buildRecordFrame plus one trailing byte; values above 255 keep their low byte.
		String commandPart = "16ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(year, 4) + toPaddedHex(month, 4) + toPaddedHex(day, 2)
				+ toPaddedHex(hour, 4) + toPaddedHex(minuteSecondPacked, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	// guid precedes the mac address in this frame
	public static String buildNoticeFrame(String macAddress, String guid, String noticeText) {
		// A null notice becomes empty, so the length and checksum still work out. No resolveId
		// here: macAddress is always included whatever the guid length. The packed time sits
		// between the address and the text, which must already be hex.
		if(noticeText==null) noticeText = "";
		String nowDateTime = buildTimestampField();
		String commandPart = "1Eff9b" + guid + macAddress + nowDateTime + noticeText;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);


		return frame;

	}

	public static String buildSwitchFrame(String macAddress, String guid, String enableFlag)
	{
		// enableFlag is appended verbatim as hex, with no width check.
		String commandPart = "7Eff9b" + resolveId(macAddress, guid) + guid + enableFlag;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildKeypadPasswordFrame(String macAddress, String guid, int channel, String passwordHex, String newPassword,
			int year, int month, int day)
	{
		// A full year such as 2000+n is reduced to n; encodeDateTime would accept either form. The
		// time is then fixed at 23:59:59 of the given day, whose low bits pack as 0x17000 + 0xEC0
		// + 0x3B = 0x17EFB.
		if (year > 2000)
		{
			year -= 2000;
		}
		int second = 59;
		int minute = 59;
		int hour = 23;
		String timeHex = encodeDateTime(year, month, day, hour, minute, second);
		// The layout is a one-byte channel, the current password, the new password, then the
		// 8-character packed time.
		String commandPart = "23ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(channel, 2) + passwordHex + newPassword
				+ timeHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildKeypadPasswordFrameAt(String macAddress, String guid, int channel, String passwordHex, String newPassword,
			Date d)
	{
		String timeHex = "";
		// A null date leaves the time field empty, so the command is four bytes shorter; the
		// length and checksum are still computed from what is present. Calendar uses the default
		// time zone, and MONTH is zero-based, hence the +1.
		if (d != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			timeHex = encodeDateTime(year, month, day, hour, minute, second);
		}
		String commandPart = "23ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(channel, 2) + passwordHex + newPassword
				+ timeHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;
	}

	public static String buildBatchFrame(String macAddress, String encodedPassword, int channel, List encodedCards,
			List cardExpiryDates)
	{
		// cardExpiryDates must have at least as many entries as encodedCards, otherwise get throws
		// IndexOutOfBoundsException. A null date throws from setTime, and extra dates are ignored.
		int cardCount = encodedCards.size();
		String cardBlock = "";
		int i = 0;
		for (; i < cardCount; i++)
		{
			Date d = (Date) cardExpiryDates.get(i);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			String timeHex = encodeDateTime(year, month, day, hour, minute, second);
			// Each card is immediately followed by its own 8-character expiry time, so every card
			// block is its card length plus four bytes.
			cardBlock += (String) encodedCards.get(i);
			cardBlock += timeHex;
		}
		// macAddress goes in directly with no guid, and encodedPassword follows it. The card count
		// is one byte, so more than 255 cards wraps the count while every block is still appended.
		String commandPart = "27ff9b" + macAddress + encodedPassword + toPaddedHex(channel, 2) + toPaddedHex(cardCount, 2) + cardBlock;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildTimeSyncFrame(String macAddress, String guid, int deviceFlags)
	{
		String resolvedId = resolveId(macAddress, guid);
		String timestampHex = buildTimestampField();
		// The flags take two bytes; larger values keep their low 16 bits.
		String flagHex = toPaddedHex(deviceFlags, 4);
		String commandPart = "30ff9b" + resolvedId + guid + timestampHex + flagHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildModeFrame(String macAddress, String guid, int modeCode)
	{
		// The mode is a single byte.
		String commandPart = "22ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(modeCode, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildPairFrame(String macAddress, String guid, int disableSensor, int enableSensor)
	{
		// Two single-byte values, in the order disable then enable.
		String commandPart = "45ff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(disableSensor, 2) + toPaddedHex(enableSensor, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildDateSetFrame(String macAddress, String guid, int year, int month, int day, int hour, int minute, int second)
	{
		// Unlike the packed time fields, this frame sends six separate bytes. A year of 2000+n
		// becomes n.
		if (year > 2000)
		{
			year -= 2000;
		}
		// Only seconds are reduced, so 60 becomes 0 and 61 becomes 1. The other fields are not
		// normalized and keep just their low byte.
		second %= 60;
		String commandPart = "7Dff9b" + resolveId(macAddress, guid) + guid + toPaddedHex(year, 2) + toPaddedHex(month, 2) + toPaddedHex(day, 2)
				+ toPaddedHex(hour, 2) + toPaddedHex(minute, 2) + toPaddedHex(second, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		return frame;

	}

	public static String buildTimedRecordFrame(String macAddress, String guid, int command, int password, int minuteTotal, int secondTotal)
	{
		// This uses the same op byte 16 as buildRecordFrame but always includes macAddress. The
		// widths are two bytes, one, two and two.
		String commandPart = "16ff9b" + macAddress + guid + toPaddedHex(command, 4) + toPaddedHex(password, 2) + toPaddedHex(minuteTotal, 4)
				+ toPaddedHex(secondTotal, 4);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildChannelValueFrame(String macAddress, String guid, int channel, String valueHex)
	{
		// macAddress is always included; valueHex is appended verbatim after a one-byte channel.
		String commandPart = "28ff9b" + macAddress + guid + toPaddedHex(channel, 2) + valueHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildSetValueFrame(String macAddress, String guid, String passwordHex)
	{
		// macAddress is always included, and passwordHex is appended as given.
		String commandPart = "1Aff9b" + macAddress + guid + passwordHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildUnbindFrame(String macAddress, String guid)
	{
		String resolvedId = resolveId(macAddress, guid);
		// Carries only the optional address and the guid, with no trailing fields.
		String commandPart = "7Cff9b" + resolvedId + guid;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);

		return frame;

	}

	public static String buildParameterFrame(String macAddress, String guid, int value)
	{
		// macAddress is always included; the value takes two bytes.
		String commandPart = "46ff9b" + macAddress + guid + toPaddedHex(value, 4);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildQueryFrame(String macAddress, String guid, int queryType)
	{
		// macAddress is always included; the query type takes one byte.
		String commandPart = "47ff9b" + macAddress + guid + toPaddedHex(queryType, 2);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildStatusQueryFrame(String macAddress, String guid)
	{
		// Carries no field after the guid, and the address is never dropped.
		String commandPart = "79ff9b" + macAddress + guid;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildSettingFrame(String macAddress, String guid, int configKey, int configValue)
	{
		// The key takes one byte and the value two bytes.
		String commandPart = "07ff9b" + macAddress + guid + toPaddedHex(configKey, 2) + toPaddedHex(configValue, 4);
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildListFrame(String macAddress, String guid, List channelList)
	{
		String resolvedId = resolveId(macAddress, guid);
		String countHex = toPaddedHex(channelList.size(), 2);
		String channelDataHex = "";

		for (int i = 0; i < channelList.size(); i++)
		{
			// Elements must be Integer objects: a different type throws ClassCastException and a
			// null element throws NullPointerException. Each channel keeps only its low byte.
			int channel = ((Integer) channelList.get(i)).intValue();
			channelDataHex += toPaddedHex(channel, 2);
		}
		// The count is written before the channel bytes; an empty list gives count 00 and no
		// channel data.
		String commandPart = "44ff9b" + resolvedId + guid + countHex + channelDataHex;
		String payloadLength = toPaddedHex(commandPart.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + commandPart + computeChecksum(payloadLength + commandPart);
		return frame;

	}

	public static String buildRegisterFrame(String guid, int deviceType)
	{
		String gatewayFlag;
		// deviceType 2 selects op byte 21, and every other value selects 20.
		if (2 == deviceType)
		{
			gatewayFlag = "21";
		}
		else
		{
			gatewayFlag = "20";
		}
		// The encrypted guid is turned into hex. When that hex is exactly 32 characters, only
		// characters 16 to 31 (the second 8 bytes) are kept; results of any other length are used
		// whole.
		String deviceId = bytesToHex(CryptoUtil.encrypt(guid));
		if (deviceId.length() == 32)
		{
			deviceId = deviceId.substring(16, 32);
		}
		// No mac or guid field follows; the frame is the op byte, ff9b, the device id and the
		// current packed time.
		String command = gatewayFlag + "ff9b" + deviceId + buildTimestampField();
		String payloadLength = toPaddedHex(command.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + command + computeChecksum(payloadLength + command);
		return frame;

	}

	public static String buildBroadcastFrame(String messageText)
	{
		// messageText is appended verbatim and must already be hex.
		String command = "15ff9b" + "ffffffff" + messageText;
		String payloadLength = toPaddedHex(command.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + command + computeChecksum(payloadLength + command);
		return frame;

	}

	public static String buildNotifyFrame(String macAddress, String guid)
	{
		// The address is included only when the guid is 8 characters long.
		String command = "52ff9b" + resolveId(macAddress, guid) + guid;
		String payloadLength = toPaddedHex(command.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + command + computeChecksum(payloadLength + command);
		return frame;

	}

	public static String buildBindFrame(String macAddress, String guid)
	{
		String command = "17ff9b" + resolveId(macAddress, guid) + guid;
		String payloadLength = toPaddedHex(command.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + command + computeChecksum(payloadLength + command);
		return frame;

	}

	public static String buildBindFrameRaw(String rawMac, String guid)
	{
		// Unlike buildBindFrame, rawMac is always included, whatever the guid length.
		String command = "17ff9b" + rawMac + guid;
		String payloadLength = toPaddedHex(command.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + command + computeChecksum(payloadLength + command);
		return frame;

	}

	public static String buildCheckFrame(String macAddress, String guid)
	{
		// Carries only the optional address and the guid.
		String command = "41ff9b" + resolveId(macAddress, guid) + guid;
		String payloadLength = toPaddedHex(command.length() / 2 + 1, 2);
		String frame = "AA55" + payloadLength + command + computeChecksum(payloadLength + command);
		return frame;

	}

	// Packs the current time into 32 bits: year-2000(6) month(4) day(5) hour(5) minute(6) second(6)
	private static String buildTimestampField()
	{
		// Reads the clock in the default time zone. Each field is shifted and masked so an
		// out-of-range value cannot spill into its neighbor, and a year offset of 64 or more keeps
		// only its low 6 bits. An offset of 32 or more sets bit 31 and makes packed negative,
		// which toPaddedHex still renders as 8 hex digits.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR) - 2000;
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND) & 0x3F;
		int packed = (year << 26 & 0xFC000000) + (month << 22 & 0x3C00000) + (day << 17 & 0x3E0000) + (hour << 12 & 0x1F000)
				+ (minute << 6 & 0xFC0) + second;
		return toPaddedHex(packed, 8);
	}

	private static String encodeDateTime(int year, int month, int day, int hour, int minute, int second)
	{
		// Same layout as buildTimestampField, but for given values; a year above 2000 is reduced
		// to its offset, so callers may pass either form.
		int packed = ((year > 2000 ? year - 2000 : year) << 26 & 0xFC000000) + (month << 22 & 0x3C00000) + (day << 17 & 0x3E0000)
				+ (hour << 12 & 0x1F000) + (minute << 6 & 0xFC0) + (second & 0x3F);
		return toPaddedHex(packed, 8);
	}

	private static String decodeTimestamp(String hexValue)
	{
		// The value is parsed as a long because a packed value with the top bit set exceeds the
		// int range and would make Integer.parseInt throw; the cast keeps all 32 bits. Non-hex
		// input throws here, outside the try.
		int packed = (int) Long.parseLong(hexValue, 16);
		// The unsigned shift stops the top year bit from sign-extending; the other masks end below
		// bit 31, so the signed shift is enough for them.
		int year = (packed & 0xFC000000) >>> 26;
		year += 2000;
		int month = (packed & 0x3C00000) >> 22;
		int day = (packed & 0x3E0000) >> 17;
		int hour = (packed & 0x1F000) >> 12;
		int minute = (packed & 0xFC0) >> 6;
		int second = 0x3F & packed;
		try
		{
			// Calendar is lenient by default, so an out-of-range month or day rolls over instead
			// of throwing. Any failure during formatting is swallowed and gives an empty string.
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, day, hour, minute, second);
			return dateTimeFormat.format(cal.getTime());
		} catch (Exception e)
		{
		}
		return "";
	}

	private static String resolveId(String macAddress, String guid)
	{
		// This is the only switch between the two address forms: an 8-character guid gets
		// macAddress in front of it, and any other length gets nothing. A null guid throws
		// NullPointerException.
		if (guid.length() == 8)
		{
			return macAddress;
		}
		else
		{
			return "";
		}
	}

	public static List parseRecordList(List fields, String message)
	{
		// All parsers append to the caller's list and return that same list. A frame shorter than
		// an offset throws StringIndexOutOfBoundsException, and entries added before the throw
		// stay in the list. Here the header fields run 12–20, 20–22, 22–26 and 26–30, and records
		// start at character 30.
		int offset = 30;
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		fields.add(frameText.substring(10 + 12, 14 + 12));
		fields.add(frameText.substring(14 + 12, 18 + 12));

		// each record: 2 + 16 + 2 hex chars, then an 8-char packed time
		int recordCount = (frameText.length() - 30) / 28;
		// For example, a frame of 88 characters gives (88 - 30) / 28 = 2 records, and the 2
		// characters left over are never read. Integer division drops any partial record.
		for (int i = 0; i < recordCount; i++)
		{
			fields.add(frameText.substring(offset, offset + 2));
			offset += 2;
			fields.add(frameText.substring(offset, offset + 16));
			offset += 16;
			fields.add(frameText.substring(offset, offset + 2));
			offset += 2;
			// Each record's time is decoded to text, or to an empty string if formatting fails.
			fields.add(decodeTimestamp(frameText.substring(offset, offset + 8)));
			offset += 8;
		}

		return fields;

	}

	public static List parseTextPayload(List fields, String message)
	{
		// Three entries are always attempted; the fourth is the decoded text.
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));

		fields.add(frameText.substring(8+12, 10+12));
		String lengthHex = frameText.substring(10+12, 12+12);
		fields.add(lengthHex);

		try
		{
			// A length byte of 05 reads characters 24 to 33 and decodes them as UTF-8. If the
			// frame is too short or holds bad hex, the exception is swallowed and the list simply
			// has three entries.
			String textHex = frameText.substring(12+12, 12+12 + Integer.parseInt(lengthHex, 16) * 2);
			fields.add(new String(hexToBytes(textHex), "utf-8"));
		} catch (Exception localException)
		{
		}

		return fields;

	}

	public static List parseVersionInfo(List fields, String message) 
	{
		String frameText = stripSpaces(message);
		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));

		// These two bytes stay as raw hex digits, while the four after them are printed in decimal
		// without zero padding; for example, 0x0C becomes 12.
		String app1 = frameText.substring(10 + 12, 12 + 12);
		String app2 = frameText.substring(12 + 12, 14 + 12);

		String s99 = frameText.substring(14 + 12, 16 + 12);
		String s100 = frameText.substring(16 + 12, 18 + 12);
		String s101 = frameText.substring(18 + 12, 20 + 12);
		String s102 = frameText.substring(20 + 12, 22 + 12);

		String versionText = "V" + app1 + "." + app2 + " " + "20" + Integer.parseInt(s99, 16) + "-"
				+ Integer.parseInt(s100, 16) + "-" + Integer.parseInt(s101, 16) + ":"
				+ Integer.parseInt(s102, 16);
		fields.add(versionText);

		// The last field is read from characters 34 to 36, so the frame needs at least 36
		// characters.
		fields.add(frameText.substring(22 + 12, 24 + 12));


		return fields;
	}

	public static List parseDetailedInfo(List fields, String message) 
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		fields.add(frameText.substring(10 + 12, 14 + 12));
		fields.add(frameText.substring(14 + 12, 18 + 12));
		fields.add(frameText.substring(18 + 12, 20 + 12));
		fields.add(frameText.substring(20 + 12, 24 + 12));

		// the trailing byte is optional
		if (24 + 12 <= frameText.length() - 4) {
			fields.add(frameText.substring(24 + 12, 26 + 12));
		}

		return fields;

	}

	public static String parseResultByte(String message)
	{
		// Returns characters 6 to 8 only when the frame has at least 8 characters and begins
		// exactly with 55AA; the match is case-sensitive, so 55aa gives an empty string.
		message = message.replace(" ", "");

		String result = "";
		if (8 <= message.length())
		{
			String header = message.substring(0, 4);
			if ("55AA".equals(header))
			{
				result = message.substring(6, 8);
			}
		}

		return result;

	}

	public static int parseOpCode(String message)
	{
		// Frames shorter than 8 characters return 0. The header is not checked, and non-hex
		// characters throw NumberFormatException.
		message = message.replace(" ", "");

		String operationCode = "00";
		if (8 <= message.length())
		{
			operationCode = message.substring(4, 6);
		}
		return Integer.parseInt(operationCode, 16);

	}

	public static String parseHeaderPrefix(String message1)
	{
		// Gives the first four characters only when there are at least 8 in total; otherwise it
		// gives an empty string.
		String message = message1.replace(" ", "");

		String hexs = "";
		if (8 <= message.length())
		{
			hexs = message.substring(0, 4);
		}
		return hexs;

	}

	public static int parseHex(String hexText)
	{
		// Throws NumberFormatException for non-hex text or values beyond the int range.
		return Integer.parseInt(hexText, 16);
	}

	public static List parseDeviceInfo(List fields, String message)
	{
		// This is the common two-field read used by most parsers below: 4 bytes at 12–20 and one
		// byte at 20–22. It needs at least 22 characters.
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0 + 12, 8 + 12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseSimpleStatus(List fields, String message)
	{
		String frameText = stripSpaces(message);

		// Same two-field read as parseDeviceInfo.
		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoD(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoE(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));

		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoF(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		// A frame of 24 characters or fewer gets the default 00 as its third entry instead of the
		// byte at 22–24.
		if (12 + 12 >= frameText.length())
		{
			fields.add("00");
		}
		else
		{
			fields.add(frameText.substring(10 + 12, 12 + 12));
		}

		return fields;

	}

	public static List parseInfoG(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		// Adds a third single byte, 22–24, so the frame needs at least 24 characters.
		fields.add(frameText.substring(10 + 12, 12 + 12));
		
		return fields;

	}

	public static List parseInfoH(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		// Same three-field read as parseInfoG.
		fields.add(frameText.substring(10 + 12, 12 + 12));
		
		return fields;

	}

	public static List parseInfoI(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		// Same three-field read as parseInfoG.
		fields.add(frameText.substring(10 + 12, 12 + 12));
		
		return fields;

	}

	public static List parseInfoJ(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoK(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));

		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseLongInfo(List fields, String message)
	{
		// After the common two fields come two 2-byte fields and five 4-byte fields ending at
		// character 70; a shorter frame throws part-way through.
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		fields.add(frameText.substring(10 + 12, 14 + 12));
		fields.add(frameText.substring(14 + 12, 18 + 12));
		fields.add(frameText.substring(18 + 12, 26 + 12));
		fields.add(frameText.substring(26 + 12, 34 + 12));
		fields.add(frameText.substring(34 + 12, 42 + 12));
		fields.add(frameText.substring(42 + 12, 50 + 12));
		fields.add(frameText.substring(50 + 12, 58 + 12));
		
		return fields;

	}

	public static List parseInfoM(List fields, String message)
	{
		String frameText = stripSpaces(message);

		// After the common two fields: two single bytes, a 4-byte field at 26–34, and a final byte
		// at 34–36.
		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		fields.add(frameText.substring(10 + 12, 12 + 12));
		fields.add(frameText.substring(12 + 12, 14 + 12));
		fields.add(frameText.substring(14 + 12, 22 + 12));
		fields.add(frameText.substring(22 + 12, 24 + 12));

		return fields;

	}

	public static List parseInfoN(List fields, String message)
	{
		String frameText = stripSpaces(message);

		// After the common two fields come six single bytes covering 22 to 34.
		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		fields.add(frameText.substring(10 + 12, 12 + 12));
		fields.add(frameText.substring(12 + 12, 14 + 12));
		fields.add(frameText.substring(14 + 12, 16 + 12));
		fields.add(frameText.substring(16 + 12, 18 + 12));
		fields.add(frameText.substring(18 + 12, 20 + 12));
		fields.add(frameText.substring(20 + 12, 22 + 12));

		return fields;

	}

	public static List parseInfoO(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoP(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoQ(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		return fields;

	}

	public static List parseInfoR(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoS(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		return fields;

	}

	public static List parseExtendedInfo(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		// A single extra byte at 22–24.
		fields.add(frameText.substring(10 + 12, 12 + 12));

		return fields;

	}

	public static List parseSimpleInfoD(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));

		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	private static String stripSpaces(String frameText)
	{
		return frameText.replace(" ", "");
	}

	public static List parseShortInfoW(List fields, String message)
	{
		// After the common two fields: a 2-byte field at 22–26 and one byte at 26–28.
		String frameText = stripSpaces(message);
		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));

		fields.add(frameText.substring(10 + 12, 14 + 12));
		
		fields.add(frameText.substring(14 + 12, 16 + 12));
		
		return fields;
	}

	public static List parseInfoU(List fields, String message)
	{
		String frameText = stripSpaces(message);


		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoV(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoX(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseInfoA(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		return fields;

	}

	public static List parseIdAndResult(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));

		return fields;

	}

	public static List parseCountedItems(List fields, String message)
	{
		String frameText = stripSpaces(message);

		fields.add(frameText.substring(0+12, 8+12));
		fields.add(frameText.substring(8 + 12, 10 + 12));
		
		// The two single bytes at 22–24 and 24–26 come before the count.
		fields.add(frameText.substring(10 + 12, 12 + 12));
		fields.add(frameText.substring(12 + 12, 14 + 12));

		// item count, followed by one byte per item
		String countHex = frameText.substring(14 + 12, 16 + 12);
		// The count read from the frame drives the loop. For example, 03 reads items at 28–30,
		// 30–32 and 32–34, while 00 reads none. A count larger than the frame holds throws after
		// the count has already been added to the list.
		int count = Integer.parseInt(countHex, 16);
		fields.add(countHex);
		int offset = 16 + 12;
		for (int i = 0; i < count; i++)
		{
			String item = frameText.substring(offset, offset + 2);
			fields.add(item);
			offset += 2;
		}


		return fields;

	}

	public static String getAesAlgorithm()
	{
		// Constant algorithm name; together with getEcbMode and getNoPadding these return the
		// three parts of a JCA cipher transformation name.
		return "AES";
	}

	public static String getEcbMode()
	{
		return "ECB";
	}

	public static String getNoPadding()
	{
		return "NoPadding";
	}

	public static void logDebug(String frameText)
	{
		// Logs at error level under the tag Utils, and only while DebugConfig.enabled is true.
		if (DebugConfig.enabled)
			Log.e("Utils", frameText);
	}

	// 将一个整数转化成带有补0的十六进制字符串, 超长时只保留低位.
	public static String toPaddedHex(int number, int padLength)
	{
		// Examples: (5, 4) gives 0005, (300, 2) gives 12C cut to 2C, and a negative number uses
		// its two's-complement digits, so (-1, 2) gives FF. The output is always uppercase.
		String str = Integer.toHexString(number);
		str = str.toUpperCase();
		int size = str.length();
		StringBuffer sb = null;
		if (size > padLength)
		{
			sb = new StringBuffer(str);
			return sb.substring(size - padLength, size);
		}

		if (size == padLength)
		{
			return str;
		}

		sb = new StringBuffer(str);
		for (int i = 0; i < padLength - size; i++)
		{
			sb.insert(0, '0');
		}
		return sb.toString();

	}

	// 将前3个byte转化成带有补0的十六进制字符串.
	public static String bytesToHeaderHex(byte[] result)
	{
		// The array must hold at least three bytes, otherwise it throws
		// ArrayIndexOutOfBoundsException. Masking with 0xFF stops sign extension, so a byte of -1
		// gives FF and not FFFFFFFF.
		String hs = "";
		for (int i = 0; i < 3; i++)
		{
			String stmp = Integer.toHexString(result[i] & 0xFF);
			if (stmp.length() == 1)
			{
				stmp = "0" + stmp;
			}
			hs = hs + stmp.toUpperCase();
		}
		return hs;

	}

	// 将多个byte类型转化成带有补0的十六进制字符串.
	public static String bytesToHex(byte[] result)
	{

		// Same conversion over the whole array, with two uppercase digits per byte; an empty array
		// gives an empty string.
		String hs = "";
		for (int i = 0; i < result.length; i++)
		{
			String stmp = Integer.toHexString(result[i] & 0xFF);
			if (stmp.length() == 1)
			{
				stmp = "0" + stmp;
			}
			hs = hs + stmp.toUpperCase();
		}
		return hs;

	}

	// 16进制字符串转化为字节码
	public static byte[] hexToBytes(String hexStr)
	{
		// Each character is decoded on its own as one hex digit; the first is shifted left four
		// bits and XORed with the second, so F and F give 0xF0 ^ 0x0F = 0xFF. An odd trailing
		// character is ignored, and a non-hex character throws NumberFormatException.
		byte[] result = new byte[hexStr.length() / 2];
		byte[] tmpresult = hexStr.getBytes();

		for (int i = 0; i < tmpresult.length / 2; i++)
		{
			byte tt1 = tmpresult[i * 2];
			byte tt2 = tmpresult[i * 2 + 1];
			result[i] = (byte) ((Byte.decode(
					"0x" + new String(new byte[]
					{ tt1 })).byteValue() << 4) ^ Byte.decode(
					"0x" + new String(new byte[]
					{ tt2 })).byteValue());
		}
		return result;

	}

}
