package org.bramerex.unoplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the device's id and media, the clock, dialogs, touches and saved games. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String DEVICE_ID = "9774d56d682e549c";

    SharedPreferences prefs;

    @Before
    public void setUpDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the activity that the given one asked the system to start, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogText(AlertDialog d) {
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle(10);
    }

    /** A finger that presses a view, moves it by (dx, dy) in the given number of steps and lifts. */
    static void drag(View v, float dx, float dy, int steps) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5 + dx * i / steps, 5 + dy * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        idle(10);
    }

    static void waitFor(java.util.function.BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) idle(50);
        org.junit.Assert.assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Clicks the main menu's new-game button, with the music off and the fast speed, and opens the game it starts. */
    PlayActivity newGameFromMenu(MainActivity menu) {
        prefs.edit().putBoolean("soundMusic", false).putInt("duration", 2).commit();
        menu.findViewById(R.id.buttonPlay).performClick();
        return started(menu, PlayActivity.class);
    }

    /** Lays out a saved game (deck and table listed bottom first, one hand a player) and continues it, as the main menu does. */
    PlayActivity continueGame(int turn, int[] deck, int[] table, int[]... hands) {
        SharedPreferences.Editor e = prefs.edit().putBoolean("newGame", false).putInt("tedad", hands.length - 1)
                .putInt("tedadSave", hands.length).putInt("marhale", 2).putInt("first", turn).putInt("dast", 1);
        if (!prefs.contains("duration")) e.putInt("duration", 2).putBoolean("soundMusic", false).putBoolean("soundEffect", false);
        for (int k = 0; k < 52; k++) {
            e.putInt("card" + k, k < deck.length ? deck[k] : -1).putInt("grandCard" + k, k < table.length ? table[k] : -1);
        }
        for (int j = 0; j < hands.length; j++) {
            for (int k = 0; k < 52; k++) e.putInt("playerCard_" + j + "_" + k, k < hands[j].length ? hands[j][k] : -1);
        }
        e.commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("start", 2);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    /** The player drags a card of the hand up to the table. */
    static void play(PlayActivity game, int cardId) {
        for (ImageView v : hand(game, 0)) {
            if (v.getId() == cardId) {
                drag(v, 0, -120, 2);
                return;
            }
        }
        throw new AssertionError("not in the hand: " + cardId);
    }

    /** The player touches the deck's top card and drags it down to the hand or right onto the table. */
    static void drawCard(PlayActivity game, boolean toTable) {
        ImageView[] deck = views(game, "deckViews");
        // the first move only picks the card up, so the card travels half of the way
        drag(deck[count(deck) - 1], toTable ? 180 : 0, toTable ? 0 : 200, 2);
    }

    /** The card views that the game keeps in a private field: deckViews, trickViews or playerCardViews. */
    static Object field(PlayActivity game, String name) {
        try {
            Field f = PlayActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ImageView[] views(PlayActivity game, String name) {
        return (ImageView[]) field(game, name);
    }

    /** The card views of one player's hand, in the game's order. */
    static ImageView[] hand(PlayActivity game, int player) {
        return ((ImageView[][]) field(game, "playerCardViews"))[player];
    }

    static int count(ImageView[] cards) {
        int n = 0;
        for (ImageView card : cards) {
            if (card != null && card.getId() != -1) n++;
        }
        return n;
    }

    /** The id of a card of the first deck: suit 1 to 4, rank 1 (ace) to 13 (king). */
    static int card(int suit, int rank) {
        return (suit - 1) * 13 + rank - 1;
    }
}
