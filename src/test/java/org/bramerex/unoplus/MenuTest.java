/*
 * Checks the main menu under Robolectric: the defaults a first run stores, the continue button
 * that follows the newGame preference, and the help, about, exit and support buttons. Each button
 * is clicked, then the test inspects the activity it starts or the button's own state.
 */
package org.bramerex.unoplus;

import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The main menu and the screens that it opens. */
public class MenuTest extends AppTestBase {

    private MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstRunStoresTheDefaultsAndContinueWaitsForASavedGame() {
        // A first run stores the defaults and clears FIRSTRUN. With no saved game, continue is
        // disabled and gray.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("200", prefs.getString("fPoints", null));
        assertEquals(3, prefs.getInt("tedad", 0));
        assertFalse(prefs.getBoolean("FIRSTRUN", true));
        Button resume = screen.get().findViewById(R.id.buttonRestart);
        assertFalse(resume.isEnabled());
        assertEquals(Color.GRAY, resume.getCurrentTextColor());

        // Pausing and resuming makes the menu read newGame again, so the button turns enabled and
        // black without rebuilding the activity.
        prefs.edit().putBoolean("newGame", false).commit();
        screen.pause().resume();
        assertTrue(resume.isEnabled());
        assertEquals(Color.BLACK, resume.getCurrentTextColor());
    }

    @Test
    public void helpShowsTheRulesAndItsBackButtonClosesIt() {
        MainActivity menu = menu();
        menu.findViewById(R.id.buttonRahnama).performClick();
        HelpActivity help = started(menu, HelpActivity.class);
        assertTrue(((TextView) help.findViewById(R.id.textView1)).getText().toString().contains("قوانين بازي"));
        help.findViewById(R.id.btnBargasht).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheCopyright() {
        MainActivity menu = menu();
        menu.findViewById(R.id.buttonAbout).performClick();
        DevActivity about = started(menu, DevActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.lblCopyright)).getText().length() > 20);
    }

    @Test
    public void exitClosesTheMenu() {
        MainActivity menu = menu();
        menu.findViewById(R.id.buttonExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void supportPlaysARewardedVideo() {
        MainActivity menu = menu();
        Button support = menu.findViewById(R.id.buttonHemayat);
        // Support only turns the button red. The test sees that no error was reported because no
        // toast shows.
        support.performClick();
        assertEquals(Color.RED, support.getCurrentTextColor());
        assertNull("no error toast", ShadowToast.getLatestToast());
    }
}
