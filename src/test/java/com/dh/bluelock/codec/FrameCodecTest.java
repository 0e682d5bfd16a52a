/*
 * Each test builds or parses a frame through FrameCodec and checks its fields by slicing the hex
 * string at offsets counted from the header, two characters per byte.
 */
package com.dh.bluelock.codec;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Frames the controller sends (AA55 LL command checksum) and answers it reads (55AA op result ...).
 * Only what the other tests leave out: OpenDoorTest's lock already checks each frame's header, length
 * byte against the frame, checksum, command, product code, id, password, the new keypad password and
 * its last day, and the answers' op code and result 00.
 */
public class FrameCodecTest {

    // "DHA0000001" as the hex of its ASCII bytes, as BluetoothController puts it into frames
    private static final String ID = "44484130303030303031";

    @Test
    public void keypadFrameCarriesChannelSlotPasswordAndEndOfDay() {
        // Passes channel 2 and slot password "88888888"; the last three arguments give the end
        // day, 2040-12-10.
        String frame = FrameCodec.buildKeypadPasswordFrame(ID, "12345678", 2, "88888888", "65432100", 2040, 12, 10);
        // AA55 LL 23ff9b id password, then channel and slot password
        int channelAt = 12 + ID.length() + 8;
        // The header, length byte and command take 12 chars, followed by 20 for the id and 8 for
        // the password. The channel is then two hex digits.
        assertEquals("02" + "88888888", frame.substring(channelAt, channelAt + 10));
        // 2040-12-10 23:59:59 packed: (40<<26)|(12<<22)|(10<<17)|(23<<12)|(59<<6)|59, before the checksum
        String expiry = String.format("%08X", (40 << 26) | (12 << 22) | (10 << 17) | (23 << 12) | (59 << 6) | 59);
        // Those shifts give A3157EFB. 40 << 26 already sets the sign bit, and %08X prints the
        // int's two's-complement hex. The expiry is the eight chars just before the two-char
        // checksum.
        assertEquals(expiry, frame.substring(frame.length() - 10, frame.length() - 2));
    }

    @Test
    public void unlockFrameCarriesTimestampAfterPassword() {
        String unlock = FrameCodec.buildUnlockFrame(ID, "12345678");
        // 1Bff9b(3) id(10) password(4) timestamp(4) checksum(1) = 0x16 bytes
        assertEquals("16", unlock.substring(4, 6));
    }

    @Test
    public void answersAreReadOnlyWith55AAHeader() {
        // Spaces between bytes are accepted, and a string that starts with AA55, the sending
        // header, yields "".
        assertEquals("01", FrameCodec.parseResultByte("55 AA 1B 01 1A"));
        assertEquals("", FrameCodec.parseResultByte("AA551B011A"));
    }

    @Test
    public void cardExpiryComesBackFromRecordList() {
        Date d = new GregorianCalendar(2040, Calendar.DECEMBER, 10, 23, 59, 59).getTime();
        String frame = FrameCodec.buildBatchFrame(ID, "12345678", 1, Arrays.asList("4448413030303031"), Arrays.asList(d));
        // The time is cut from the built frame, so the test checks a round trip through the packed
        // form rather than a hand-made value.
        String time = frame.substring(frame.length() - 10, frame.length() - 2);
        // answer: 12 header chars, fields of 8, 2, 4 and 4, one record (2, 16, 2, packed time), checksum
        List records = FrameCodec.parseRecordList(new ArrayList(), "55AA16000000" + "00000001" + "00" + "0001" + "0001"
                + "01" + "4448413030303031" + "00" + time + "00");
        // Index 7 of the parsed list holds the first record's formatted time.
        assertEquals("2040-12-10 23:59:59", records.get(7));
    }

    @Test
    public void textLengthCountsUtf8Bytes() {
        String frame = FrameCodec.buildDataFrameF(ID, "12345678", "门锁");
        int at = 12 + ID.length() + 8;
        // Each of the two CJK characters takes three UTF-8 bytes, so the length byte is 06, not
        // 02.
        assertEquals("06", frame.substring(at, at + 2));
        // answer: 12 header chars, fields of 8 and 2, then the same length byte and text
        List text = FrameCodec.parseTextPayload(new ArrayList(), "55AA19000000" + "00000001" + "00" + frame.substring(at, frame.length() - 2));
        // The built frame's length byte and text are reused without its checksum.
        assertEquals("门锁", text.get(3));
    }
}
