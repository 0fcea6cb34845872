package com.obnevo.puzzlebook;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
