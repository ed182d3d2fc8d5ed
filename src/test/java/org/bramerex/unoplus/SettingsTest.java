/*
 * Drives SettingBaziActivity, opened from the main menu's settings button, and the LockActivity it
 * can open. Values in the preferences show in its fields and its controls change them. The back
 * key stores them, and a PlayActivity built afterwards reads them as the game's settings.
 */
package org.bramerex.unoplus;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The settings screen and the lock screen behind it. */
public class SettingsTest extends AppTestBase {

    private SettingBaziActivity settings() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.buttonSettings).performClick();
        return started(menu, SettingBaziActivity.class);
    }

    @Test
    public void settingsShowTheStoredValuesAndTheBackKeySavesThemForTheGame() {
        // A tedad of 2 shows two computer name fields, so the second is visible and the third is
        // gone.
        prefs.edit().putBoolean("FIRSTRUN", false).putString("cpu1Name", "Reza").putInt("tedad", 2).putInt("seri", 2).putInt("duration", 0)
                .putInt("farsh", 15).putInt("poshtKart", 5).commit();
        SettingBaziActivity s = settings();
        assertEquals("Reza", ((EditText) s.findViewById(R.id.txtCpu1Name)).getText().toString());
        assertEquals(R.id.radio2, ((RadioGroup) s.findViewById(R.id.radioSeri)).getCheckedRadioButtonId());
        assertEquals(R.id.radioAheste, ((RadioGroup) s.findViewById(R.id.radioDur)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, s.findViewById(R.id.txtCpu2Name).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.txtCpu3Name).getVisibility());

        ((SeekBar) s.findViewById(R.id.seekBarTedad)).setProgress(3);
        assertEquals("4", ((EditText) s.findViewById(R.id.txtTedad)).getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.txtCpu4Name).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.lblCpu5Name).getVisibility());

        // farsh wraps from 15 to 0 and back to 15, and poshtKart wraps from 5 to 0. The last
        // previous arrow moves rooyeKartIndex, which the back key stores as rooyeKart.
        s.findViewById(R.id.imageViewNext).performClick();
        assertEquals(0, s.farshIndex);
        s.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals(15, s.farshIndex);
        s.findViewById(R.id.imageViewNext1).performClick();
        assertEquals(0, s.poshtKartIndex);
        s.findViewById(R.id.imageViewPrevious2).performClick();
        assertEquals(3, s.rooyeKartIndex);

        ((EditText) s.findViewById(R.id.txtYourName)).setText("Ali");
        ((RadioButton) s.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) s.findViewById(R.id.radioSaria)).setChecked(true);
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals("Ali", prefs.getString("yourName", null));
        assertEquals(4, prefs.getInt("tedad", 0));
        assertEquals(3, prefs.getInt("rooyeKart", 0));

        // A new game reads what was stored. 4 computers plus the player make playerCount 5, radio1
        // gives one deck, and radioSaria gives a timerDelay of 500.
        PlayActivity game = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("start", 1)).setup().get();
        assertEquals("Ali", game.playerNames[0]);
        assertEquals(5, game.playerCount);
        assertEquals(1, game.deckCount);
        assertEquals(500, game.timerDelay);
    }

    @Test
    public void withoutALicenceTheLevelChoiceIsDisabledAndTheTrialLabelShows() {
        // With no licence stored, both level choices are disabled and the trial label shows.
        SettingBaziActivity s = settings();
        assertFalse(s.findViewById(R.id.radioLevel1).isEnabled());
        assertFalse(s.findViewById(R.id.radioLevel2).isEnabled());
        assertEquals(View.VISIBLE, s.findViewById(R.id.lblTrialMode).getVisibility());
    }

    @Test
    public void threeLongPressesOpenTheLockScreenWhichRefusesAWrongCode() {
        SettingBaziActivity s = settings();
        // Three long presses on three different views close the settings and open the lock screen,
        // which shows DEVICE_ID split into four groups of four.
        s.findViewById(R.id.txtCpu1Name).performLongClick();
        s.findViewById(R.id.lblYourName).performLongClick();
        s.findViewById(R.id.lblTitleNamayesh).performLongClick();
        assertTrue(s.isFinishing());
        LockActivity lock = started(s, LockActivity.class);
        assertEquals("9774 - d56d - 682e - 549c", ((EditText) lock.findViewById(R.id.txtCode)).getText().toString());

        ((EditText) lock.findViewById(R.id.txtLock)).setText("1234");
        // A wrong code gives a toast and keeps the lock screen open, and it is not stored as
        // dastBazi.
        lock.findViewById(R.id.btnLock).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(lock.isFinishing());
        assertNotEquals("1234", prefs.getString("dastBazi", null));
    }
}
