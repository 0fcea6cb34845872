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

import java.util.ArrayList;

/**
 * The program's start: Game launched as Android launches it, with the server stand-in running;
 * the shelf fills from the stand-in's catalog. It prints what the shelf shows (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void shelfFillsFromTheServerCatalog() throws Exception {
        TestApp.launch();
        assertTrue("the shelf stays empty", TestApp.waitFor(() -> Game.mMagazineUI != null
                && Game.mMagazineUI.mShopView != null
                && Game.mMagazineUI.mShopView.mShelfPane.allBooks.size() >= 7, 30000));
        ArrayList<ShopView.Book> books = new ArrayList<>(Game.mMagazineUI.mShopView.mShelfPane.allBooks);
        System.out.println("Shelf (" + books.size() + " magazines):");
        for (ShopView.Book b : books) {
            System.out.println("  " + b.id + "  " + b._mi.name + "  price " + b._mi.price
                    + (b._mi.should_load ? "  (not downloaded)" : "  (downloaded)"));
        }
    }

    /** A magazine the server doesn't have: the download fails and the app says so, the shelf keeps its books. */
    @Test
    public void unknownMagazineTakesTheAppsErrorPath() throws Exception {
        TestApp.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setData(Uri.parse("magazine")).putExtra("com.obnevo.puzzlebook.MAGAZINE_ID", 99999);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
        service.create().startCommand(0, 1);
        try {
            String error = Game.r.getString(com.crosswordshop2.R.string.inet_mag_err);
            assertTrue("no error dialog", TestApp.waitFor(() -> {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                if (!(d instanceof AlertDialog) || !d.isShowing()) {
                    return false;
                }
                TextView message = d.findViewById(android.R.id.message);
                return message != null && error.contentEquals(message.getText());
            }, 20000));
            assertFalse(new File(DBUtil.DataPath + "99999").exists());
            assertTrue(Game.mMagazineUI.mPageView == null);
        } finally {
            service.destroy();
        }
    }
}
