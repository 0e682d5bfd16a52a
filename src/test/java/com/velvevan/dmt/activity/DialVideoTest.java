/*
 * Taps the dial screen's keys and reads the room number field. tv10 deletes, the other keys add
 * digits, a fifth digit is refused with a toast, and delete removes only the last digit.
 */
package com.velvevan.dmt.activity;

import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The room-number keypad takes up to 4 digits and deletes the last one. */
public class DialVideoTest extends AppTestBase {

    @Test
    public void keypadTakesFourDigitsAndDeletes() {
        DialVideoActivity dial = Robolectric.buildActivity(DialVideoActivity.class).setup().get();
        TextView room = dial.findViewById(R.id.dialvideo_room_tv);
        // Deleting on an empty field leaves it empty; tv11 enters the 0 in 1029.
        dial.findViewById(R.id.dialvideo_tv10).performClick();
        for (int key : new int[]{R.id.dialvideo_tv1, R.id.dialvideo_tv11, R.id.dialvideo_tv2, R.id.dialvideo_tv9}) {
            dial.findViewById(key).performClick();
        }
        assertEquals("1029", room.getText().toString());
        dial.findViewById(R.id.dialvideo_tv5).performClick();
        assertEquals("房间号只能为4位", ShadowToast.getTextOfLatestToast());
        assertEquals("1029", room.getText().toString());
        dial.findViewById(R.id.dialvideo_tv10).performClick();
        dial.findViewById(R.id.dialvideo_tv3).performClick();
        assertEquals("1023", room.getText().toString());
    }
}
