/*
 * Checks the version check made when MainActivity starts. With the server's version unchanged no
 * dialog appears. After the server is given a newer version, a second start shows the update
 * dialog, whose positive button opens the download URL.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.evtavel.online.AppTestBase;

import org.junit.Test;

public class MainActivityUpdateTest extends AppTestBase {

    @Test
    public void newerVersionOffersDownloadSameDoesNot() throws Exception {
        signIn("13800000001", "张三");
        start(MainActivity.class, null);
        // A full second passes before asserting no dialog, giving the first start's version reply
        // time to arrive.
        long t = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > t);
        assertNull(lastDialog());

        String url = "http://127.0.0.1/app-v2.apk";
        server.setAppVersion("2", url);
        start(MainActivity.class, null);
        waitFor(() -> lastDialog() != null);
        assertEquals("版本更新", shadowOf(lastDialog()).getTitle().toString());
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent i;
        // Other intents may have started earlier, so started intents are skipped until the
        // ACTION_VIEW one.
        do {
            i = nextStarted();
        } while (!Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(url, i.getDataString());
    }
}
