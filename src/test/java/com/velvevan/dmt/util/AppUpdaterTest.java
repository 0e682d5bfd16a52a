/*
 * Checks the update flow. A newer and_app_v setting makes login show an update dialog; its confirm
 * opens a progress dialog that downloads the package. The package is installed only when the
 * package manager reports the app's own package name and signature for the file. archiveOf sets
 * both signatures before any download. awaitDownload polls until the progress dialog closes, which
 * ends every case, failure included.
 */
package com.velvevan.dmt.util;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.activity.DMTMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.start.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update dialog's confirm downloads the APK with progress and installs it only if signed like the app.
 * The download host is the stub backend, reached as the JVM's HTTP proxy (TestBackend).
 */
public class AppUpdaterTest extends AppTestBase {

    /**
     * Download target in the app's files directory; the install intent and the archive lookup both
     * use this path.
     */
    private static File apk() {
        return new File(Host.app().getFilesDir(), "update.apk");
    }

    /** The app is signed "0a0b0c"; the downloaded file reads as the given package and signer. */
    private static void archiveOf(String pkg, String signer) {
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature(signer)};
        // Registers archive info for the download path, so inspecting the downloaded file yields
        // this package and signer whatever its bytes are.
        shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(apk().getPath(), archive);
    }

    private static void awaitDownload() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is captured before waiting, so a dialog shown later cannot be the one polled;
        // the wait gives up after 10000 ms.
        TestBackend.waitFor(() -> !progress.isShowing(), 10000);
    }

    @Test
    public void newerServerVersionDownloadsAndInstalls() throws Exception {
        // Put into settings so that the login reply carries it as and_app_v and the update dialog
        // appears.
        backend.server.state.settings.put("and_app_v", "11");
        archiveOf(Host.app().getPackageName(), "0a0b0c");
        DMTMainActivity home = startLoggedIn("13800000001");
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm).performClick();
        awaitDownload();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the file URI with the package-archive MIME type. The
        // downloaded bytes must equal the served app.apk exactly.
        assertEquals("file://" + apk().getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(backend.server.apk.toPath()), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void apkOfOtherSignerOrPackageIsDeletedNotInstalled() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Drains activities started during login so that the null check below sees only what the
        // update starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue;
        }
        // The first case keeps the package but changes the signer, and the second keeps the signer
        // but changes the package. Either mismatch must delete the file and start nothing.
        for (String[] archive : new String[][]{{Host.app().getPackageName(), "0d0e0f"}, {"com.other.app", "0a0b0c"}}) {
            archiveOf(archive[0], archive[1]);
            // showProgressDialog starts the download directly, without the update prompt.
            new AppUpdater(home).showProgressDialog();
            awaitDownload();
            assertFalse(apk().exists());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void failedDownloadClosesTheDialog() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Making update.apk a directory means opening it for writing fails. The test passes only
        // if the progress dialog still closes before the timeout.
        assertTrue(apk().mkdirs()); // the file cannot be written
        new AppUpdater(home).showProgressDialog();
        awaitDownload();
    }
}
