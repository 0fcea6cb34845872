package com.obnevo.puzzlebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.obnevo.puzzlebook.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The server stand-in's answer to a wrong request, as the app takes it. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {
    /** A magazine the server doesn't have: the download fails and the app says so, the shelf keeps its books. */
    @Test
    public void unknownMagazineTakesTheAppsErrorPath() throws Exception {
        TestApp.start();
        // The intent has the same shape as the shop's download request, with data "magazine" and
        // the magazine id extra, so the service takes its normal path up to the server's refusal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setData(Uri.parse("magazine")).putExtra("com.obnevo.puzzlebook.MAGAZINE_ID", 99999);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
        // create and startCommand run the service's onCreate and then onStartCommand, with flags 0
        // and start id 1.
        service.create().startCommand(0, 1);
        try {
            String error = Game.r.getString(com.crosswordshop2.R.string.inet_mag_err);
            assertTrue("no error dialog", TestApp.waitFor(() -> {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    // Only a showing AlertDialog counts, and its message view is looked up by the
                    // platform's message id. Other dialog kinds and dismissed dialogs give null
                    // and are skipped.
                    TextView message = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
                    if (message != null && error.contentEquals(message.getText())) {
                        return true;
                    }
                }
                return false;
            }, 20000));
            // A failed download must leave no folder for the id under the data path.
            assertFalse(new File(DBUtil.DataPath + "99999").exists());
            assertTrue(Game.mMagazineUI.mPageView == null);
        } finally {
            service.destroy();
        }
    }
}
