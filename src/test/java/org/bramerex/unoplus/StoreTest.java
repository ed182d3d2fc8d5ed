/*
 * Checks the buy path of the free-version notice. Whether the store's package is installed and its
 * payment permission granted decides which dialog appears. When both are present, the billing
 * helper starts PurchaseActivity for a result. The tests build that activity or feed results back
 * through receiveResult, then check the dialog, dastBazi and the ad banner.
 */
package org.bramerex.unoplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import billing.PurchaseActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying the full version through the store's billing stand-in, and the ads of the free version. */
public class StoreTest extends AppTestBase {

    private static final String STORE = "com.farsitel.bazaar";

    /**
     * Registers a package named STORE with the package manager, so the app finds the store
     * installed.
     */
    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = STORE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** Opens a new game from the main menu and presses the free-version notice's buy button. */
    private PlayActivity buy() {
        PlayActivity game = newGameFromMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The notice's negative button is the buy choice.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        return game;
    }

    private void assertGameStarts() {
        waitFor(() -> dialogText(dialog()).contains("آغازگر بازی :"), 60000);
    }

    @Test
    public void withoutTheStoreOrItsPermissionTheGameExplainsWhy() {
        buy();
        assertTrue(dialogText(dialog()).contains("برنامه کافه بازار بر روی گوشی شما نصب نیست"));
        // Answering the missing-store dialog still lets the game start.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertGameStarts();

        installStore();
        buy();
        assertTrue(dialogText(dialog()).contains("مجوز خرید از بازار برای برنامه فعال نیست"));
    }

    /** The purchase screen that the billing helper started for its result. */
    private ShadowActivity.IntentForResult purchase(PlayActivity game) {
        ShadowActivity.IntentForResult flow = shadowOf(game).getNextStartedActivityForResult();
        // Ties the test to the request code the billing helper passes when it starts the purchase.
        assertEquals(137404, flow.requestCode);
        return flow;
    }

    private PlayActivity buyWithTheStore() {
        installStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR");
        return buy();
    }

    @Test
    public void thePurchaseAnswersUnpaidAndTheGameStarts() {
        PlayActivity game = buyWithTheStore();
        ShadowActivity.IntentForResult flow = purchase(game);
        // Built from the helper's intent, PurchaseActivity finishes at once. Its result code and
        // data are then handed back to the game.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, flow.intent).setup().get();
        assertTrue(store.isFinishing());
        shadowOf(game).receiveResult(flow.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertTrue(dialogText(dialog()).contains("عملیات خرید با شکست مواجه شد"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertGameStarts();
        assertEquals("00000000000", prefs.getString("dastBazi", null));
    }

    @Test
    public void aPaidPurchaseIsStoredAndTheFullVersionShowsNoAds() {
        PlayActivity game = buyWithTheStore();
        // the stand-in never answers paid: this test's own call does, in the store's place
        shadowOf(game).receiveResult(purchase(game).intent, Activity.RESULT_OK, null);
        assertTrue(dialogText(dialog()).contains("خرید با موفقیت انجام شد"));
        // A paid result changes dastBazi, and a game opened afterwards hides its banner.
        assertNotEquals("00000000000", prefs.getString("dastBazi", null));

        PlayActivity full = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("start", 1)).setup().get();
        assertEquals(View.GONE, full.findViewById(R.id.banner1).getVisibility());
    }

    @Test
    public void theFreeVersionShowsABannerWhileTheGameScreenLives() {
        ActivityController<PlayActivity> screen =
                Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("start", 1)).setup();
        // The banner holds one ad view while the screen lives; destroying the activity removes it.
        ViewGroup banner = screen.get().findViewById(R.id.banner1);
        assertEquals(1, banner.getChildCount());
        screen.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }
}
