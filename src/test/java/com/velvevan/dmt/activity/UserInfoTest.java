/*
 * Opens UserInfoActivity for a logged-in user, checks the shown phone, and follows the
 * change-photo popup to the album picker. ManagerInfoActivity is then checked only for containing
 * the my_userInfo text.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User info (phone, change-photo popup to the album) and manager info. */
public class UserInfoTest extends AppTestBase {

    @Test
    public void photoRowOffersAlbumPicker() throws Exception {
        startLoggedIn("13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.userinfo_phone_tv)).getText().toString());
        info.findViewById(R.id.user_photo_rlt).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.changephoto_album_tv).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertFalse(popup.isShowing());
        ManagerInfoActivity manager = Robolectric.buildActivity(ManagerInfoActivity.class).setup().get();
        assertTrue(Host.describe(manager).contains(info.getString(R.string.my_userInfo)));
    }
}
