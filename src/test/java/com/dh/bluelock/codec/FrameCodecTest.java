package com.dh.bluelock.codec;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Frames the controller sends (AA55 LL command checksum) and answers it reads (55AA op result ...). */
public class FrameCodecTest {

    // "DHA0000001" as the hex of its ASCII bytes, as BluetoothController puts it into frames
    private static final String ID = "44484130303030303031";

    @Test
    public void unlockAndKeypadFramesCarryLengthFieldsAndChecksum() {
        String frame = FrameCodec.buildExpiryFrame(ID, "12345678", 2, "88888888", "65432100", 2040, 12, 10);
        // 2040-12-10 23:59:59 packed: (40<<26)|(12<<22)|(10<<17)|(23<<12)|(59<<6)|59
        String expiry = String.format("%08X", (40 << 26) | (12 << 22) | (10 << 17) | (23 << 12) | (59 << 6) | 59);
        String command = "23ff9b" + ID + "12345678" + "02" + "88888888" + "65432100" + expiry;
        assertEquals("AA55" + "1F" + command + xor("1F" + command), frame);

        String unlock = FrameCodec.buildResetFrame(ID, "12345678");
        assertEquals("AA5516" + "1Bff9b" + ID + "12345678", unlock.substring(0, 40));
        assertEquals(xor(unlock.substring(4, unlock.length() - 2)), unlock.substring(unlock.length() - 2));
    }

    @Test
    public void answersAreReadOnlyWith55AAHeader() {
        assertEquals("01", FrameCodec.parseResultByte("55 AA 1B 01 1A"));
        assertEquals(0x1B, FrameCodec.parseOpCode("55AA1B011A"));
        assertEquals("", FrameCodec.parseResultByte("AA551B011A"));
    }

    private static String xor(String hex) {
        int x = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            x ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return String.format("%02X", x);
    }
}
