/*
 * Plays whole games of PlayActivity under Robolectric, started either from the main menu's
 * new-game button or from a position that continueGame saves. Each test moves time on with idle or
 * waitFor, answers the newest alert dialog, and checks the activity's fields and its private
 * card-view arrays. Dialogs must be answered in the order the game opens them, because dialog()
 * returns only the newest one.
 */
package org.bramerex.unoplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A whole game: new game, round and game end, the in-game controls, leaving and continuing. */
public class GameTest extends AppTestBase {

    /**
     * The free-version notice comes first. Its positive button lets the deal go on, and the method
     * returns once the dialog naming the starter shows, still unanswered.
     */
    private PlayActivity newGame(MainActivity menu) {
        PlayActivity game = newGameFromMenu(menu);
        assertTrue(dialogText(dialog()).contains("نسخه رایگان"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText(dialog()).contains("آغازگر بازی :"), 60000);
        return game;
    }

    @Test
    public void newGameFindsTheStarterByAcesDealsSevenCardsAndThePlayerDraws() {
        PlayActivity game = newGame(Robolectric.buildActivity(MainActivity.class).setup().get());
        // lastCardIndex + 1 is the last card turned up to find the starter. A rank-1 card leaves
        // remainder 0: card(2, 1) = 13, and 13 % 13 = 0.
        assertEquals("the last face-up card is an ace", 0, views(game, "deckViews")[game.lastCardIndex + 1].getId() % 13);
        assertTrue(dialogText(dialog()).contains(game.playerNames[game.turnPlayer]));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        ImageView[] table = views(game, "trickViews");
        waitFor(() -> count(table) == 1, 20000);
        for (int p = 0; p < 4; p++) assertEquals(7, count(hand(game, p)));
        int first = table[0].getId() % 13 + 1;
        // The opening card has none of the ranks that RulesTest gives an effect: ace, jack, ten,
        // eight, seven or two.
        assertFalse(first == 1 || first == 11 || first == 10 || first == 8 || first == 7 || first == 2);
        // hokm is the opening card's suit times 100. For example, id 30 gives 30 / 13 + 1 = 3, so
        // hokm is 300.
        assertEquals((table[0].getId() / 13 + 1) * 100, game.hokm);
        assertNotNull(game.trumpIcon.getParent());
        waitFor(() -> game.turnPlayer == 0 && game.canPlay, 20000);
        int before = count(hand(game, 0));
        drawCard(game, false);
        waitFor(() -> count(hand(game, 0)) > before, 3000);
    }

    @Test
    public void withoutTheAcesTheStarterIsDrawnAtRandom() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With sFirst off no card is turned up, so the starter dialog shows right after the
        // free-version notice.
        prefs.edit().putBoolean("sFirst", false).commit();
        PlayActivity game = newGameFromMenu(menu);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText(dialog()).contains("آغازگر بازی :" + game.playerNames[game.turnPlayer]));
        assertEquals("no card was dealt face up", 51, game.lastCardIndex);
    }

    /** The player, on turn, plays the last card, a jack; the winner had one jack streak saved. */
    private PlayActivity lastJack() {
        prefs.edit().putInt("bibishah", 1).putInt("sumJack0", 1).commit();
        // Three players. The jack of suit 3 is legal on the 5 of suit 3, and it empties the
        // player's hand.
        return continueGame(0, RulesTest.DECK, new int[]{card(3, 5)}, new int[]{card(3, 11)},
                new int[]{card(1, 11), card(1, 12), card(1, 1)}, new int[]{card(2, 10), card(2, 13)});
    }

    @Test
    public void roundEndScoresTheOtherHandsShowsTheTableAndDealsTheNextRound() {
        PlayActivity game = lastJack();
        idle(600);
        play(game, card(3, 11));
        idle(600);
        // (J 20 + Q 12 + A 11) and (10 + K 13), times the two jacks in a row plus one
        assertArrayEquals(new int[]{0, 129, 69}, java.util.Arrays.copyOf(game.roundScores, 3));
        assertTrue(game.playerButtons[1].getText().toString().contains("129"));
        // OK opens the score table. Closing it starts round 2, which deals 7 cards to each of the
        // three players.
        game.okButton.performClick();
        assertNotNull(game.scoreGrid.getParent());
        assertEquals("129", game.summaryLabels.get(1));
        game.closeButton.performClick();
        assertNull(game.scoreGrid.getParent());
        assertEquals(2, game.dastNumber);
        waitFor(() -> count(views(game, "trickViews")) == 1, 20000);
        for (int p = 0; p < 3; p++) assertEquals(7, count(hand(game, p)));
    }

    @Test
    public void aJackDrawnStraightToTheTableCountsOnceInTheJackStreak() {
        int[] deck = java.util.Arrays.copyOf(RulesTest.DECK, RulesTest.DECK.length + 1);
        // The deck is listed bottom first, so this jack is the card the player draws.
        deck[deck.length - 1] = card(3, 11);
        PlayActivity game = continueGame(0, deck, new int[]{card(1, 5)}, new int[]{card(2, 11)}, new int[]{card(4, 9), card(4, 10)});
        idle(600);
        // The drawn jack lands on the table and asks for a trump, which suitButtons[0] answers.
        drawCard(game, true);
        game.suitButtons[0].performClick();
        // the computer draws the 6 of suit 2 into its hand
        waitFor(() -> game.turnPlayer == 0 && game.canPlay && count(hand(game, 1)) == 3, 3000);
        // The second jack ends the round with player 1 holding 9 + 10 + 6 = 25. Counting the drawn
        // jack once gives 25 × 3 = 75; counting it twice would give 25 × 4 = 100.
        play(game, card(2, 11));
        idle(600);
        assertEquals("(9 + 10 + 6) times the two jacks in a row plus one", 75, game.roundScores[1]);
    }

    @Test
    public void gameEndsWhenTheHighestTotalReachesTheFinalScore() {
        // These are saved totals. After the round player 1 has 100 + 129 = 229 and player 2 has 10
        // + 69 = 79, while player 0 keeps 0 and is named winner.
        prefs.edit().putInt("sumPoint1", 100).putInt("sumPoint2", 10).commit();
        PlayActivity game = lastJack();
        idle(600);
        play(game, card(3, 11));
        idle(600);
        game.okButton.performClick();
        game.closeButton.performClick();
        AlertDialog end = dialog();
        assertTrue(dialogText(end).contains("برنده بازی : " + game.playerNames[0]));
        click(end, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("newGame", false));
        assertTrue(game.isFinishing());
    }

    @Test
    public void scoresButtonShowsTheTableAndTheSoundTogglesAreStored() {
        PlayActivity game = continueGame(0, RulesTest.DECK, new int[]{card(1, 5)},
                new int[]{card(2, 9), card(3, 10)}, new int[]{card(3, 3), card(3, 4)});
        idle(600);
        game.pointsButton.performClick();
        assertNotNull(game.scoreGrid.getParent());
        game.closeButton.performClick();
        assertNull(game.scoreGrid.getParent());

        // continueGame saved the music as off, so this click turns it on. The player can start
        // because setUpDevice gives every media source a duration.
        game.musicToggleButton.performClick();
        assertTrue(prefs.getBoolean("soundMusic", false));
        assertTrue(game.musicPlayer.isPlaying());
        game.musicToggleButton.performClick();
        assertFalse(prefs.getBoolean("soundMusic", true));
        game.effectToggleButton.performClick();
        assertTrue(prefs.getBoolean("soundEffect", false));
    }

    @Test
    public void leavingSavesTheGameAndContinueReopensItWhereItWas() {
        // The controller is kept so the menu can be paused and resumed, which makes it read the
        // saved state again.
        org.robolectric.android.controller.ActivityController<MainActivity> menuScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = menuScreen.get();
        PlayActivity game = newGame(menu);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> game.turnPlayer == 0 && game.canPlay && count(views(game, "trickViews")) > 0, 30000);
        int[] mine = ids(hand(game, 0));
        game.onBackPressed();
        assertTrue(dialogText(dialog()).contains("آیا از بازی خارج می شوید"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());

        menuScreen.pause().resume();
        assertTrue(menu.findViewById(R.id.buttonRestart).isEnabled());
        menu.findViewById(R.id.buttonRestart).performClick();
        PlayActivity again = started(menu, PlayActivity.class);
        assertArrayEquals(mine, ids(hand(again, 0)));
        assertEquals(game.hokm, again.hokm);
        waitFor(() -> again.turnPlayer == 0 && again.canPlay, 3000);
    }

    @Test
    public void continueRefusesAChangedTableAndAMissingGame() {
        PlayActivity none = Robolectric.buildActivity(PlayActivity.class,
                new android.content.Intent().putExtra("start", 2)).setup().get();
        assertTrue(dialogText(dialog()).contains("بازی نیمه تمامی جهت ادامه وجود ندارد"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(none.isFinishing());

        // A seriSave of 2 makes the game refuse the saved position. The deck count is unchanged
        // after 3 seconds, which shows that no turn is played.
        prefs.edit().putInt("seriSave", 2).commit();
        PlayActivity changed = continueGame(1, RulesTest.DECK, new int[]{card(1, 5)}, new int[]{card(2, 9)}, new int[]{card(3, 3)});
        assertTrue(dialogText(dialog()).contains("امکان ادامه این بازی میسر نیست"));
        int deckLeft = count(views(changed, "deckViews"));
        idle(3000);
        assertEquals("no turn is played", deckLeft, count(views(changed, "deckViews")));
    }

    private static int[] ids(ImageView[] cards) {
        // Copies the first count(cards) ids, so it relies on the filled views being packed at the
        // front of the array.
        int[] ids = new int[count(cards)];
        for (int k = 0; k < ids.length; k++) ids[k] = cards[k].getId();
        return ids;
    }
}
