/*
 * Checks each card rule from a position that continueGame saves with the player on turn, then lets
 * the computers answer by moving the main looper on. Positions use DECK, whose top cards come off
 * in the order 6 of suit 2, 5 of suit 2, 6 of suit 3, 9 of suit 3, so every draw is known in
 * advance.
 */
package org.bramerex.unoplus;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.*;

/** The card rules, each from a saved position that the game continues. */
public class RulesTest extends AppTestBase {

    static final int[] DECK = {card(4, 3), card(4, 4), card(4, 6), card(4, 9), card(3, 9), card(3, 6), card(2, 5), card(2, 6)};

    @Test
    public void onlyLegalCardsMayBePlayedAndADrawnCardGoesToTheHandOrTheTable() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(2, 9), card(3, 11), card(4, 3)}, new int[]{card(3, 3), card(3, 4)});
        idle(600);
        float y = hand(game, 0)[1].getY();
        // The 9 of suit 2 matches neither the suit nor the rank of the 5 of suit 1. It is refused
        // and springs back to its place in the hand.
        play(game, card(2, 9));
        assertTrue(game.messageButton.getText().toString().contains("کارت غیر مجاز"));
        assertEquals(3, count(hand(game, 0)));
        assertEquals(y, hand(game, 0)[1].getY(), 0.5f);
        play(game, card(3, 11));
        // suitButtons[1] makes suit 2 the trump, hokm 200.
        game.suitButtons[1].performClick();
        // the computer has no legal card and draws the 6 of the trump, which goes straight to the table
        waitFor(() -> count(views(game, "trickViews")) == 3, 3000);
        waitFor(() -> game.turnPlayer == 0 && game.canPlay, 3000);
        // The 5 of suit 2 goes into the hand, which is back to three cards after the jack left it.
        drawCard(game, false);
        assertEquals(3, count(hand(game, 0)));
        // the computer draws the 6 of suit 3 onto the 6; the player's 9 of suit 3 may follow it onto the table
        waitFor(() -> count(views(game, "trickViews")) == 4, 3000);
        waitFor(() -> game.turnPlayer == 0 && game.canPlay, 3000);
        drawCard(game, true);
        assertEquals(5, count(views(game, "trickViews")));
        assertEquals(3, count(hand(game, 0)));
    }

    @Test
    public void sevensStackUntilAPlayerDrawsTwoForEach() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 7), card(3, 12), card(2, 3)}, new int[]{card(2, 7), card(4, 12)});
        // The player plays a 7 of suit 1. The computer answers with its 7 of suit 2, matched by
        // rank, so the streak is 2.
        idle(600);
        play(game, card(1, 7));
        waitFor(() -> count(hand(game, 1)) == 1, 3000);
        assertEquals(2, game.sevenStreak);
        waitFor(() -> game.turnPlayer == 0 && game.canPlay, 3000);
        play(game, card(3, 12));
        // A queen cannot answer the stack, so the player must take 2 cards for each of the two 7s.
        assertTrue(game.messageButton.getText().toString().contains("4 کارت"));
        assertEquals(2, count(hand(game, 0)));
        // One drag of the deck brings in all four cards, taking the hand from 2 to 6, and clears
        // the streak.
        drawCard(game, false);
        waitFor(() -> count(hand(game, 0)) == 6, 3000);
        assertEquals(0, game.sevenStreak);
    }

    @Test
    public void eightGivesABonusTurnThatThePlayerOrAComputerWithoutACardGivesUp() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 8), card(1, 9), card(2, 3)},
                new int[]{card(2, 3), card(3, 8), card(2, 4), card(4, 5), card(4, 7), card(2, 12)},
                new int[]{card(4, 12), card(4, 13)});
        idle(600);
        // The 8 gives the player another turn. The bonus button stays up and the turn stays with
        // player 0 until the button is pressed, which gives the bonus up.
        play(game, card(1, 8));
        assertEquals(View.VISIBLE, game.jayezeButton.getVisibility());
        idle(600);
        assertEquals(0, game.turnPlayer);
        game.jayezeButton.performClick();
        // the computer plays its 8, has no card for the bonus turn and gives it up to the next player
        waitFor(() -> count(hand(game, 1)) == 5, 3000);
        // Player 1's remaining cards match neither suit 3 nor rank 8. It gives up without drawing,
        // so it still holds 5.
        waitFor(() -> game.turnPlayer == 2, 3000);
        assertTrue(game.messageButton.getText().toString().contains("از جایزه 8 لو انصراف داد"));
        assertEquals(5, count(hand(game, 1)));
    }

    @Test
    public void twoMakesTheChosenOpponentDrawAndAComputerChoosesTheFewestCards() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 2), card(2, 9), card(3, 10)}, new int[]{card(2, 2), card(3, 2)}, new int[]{card(4, 12), card(4, 13)});
        idle(600);
        // After a 2 the game waits for the player to tap an opponent's name.
        play(game, card(1, 2));
        assertNotNull(game.messageButton.getParent());
        idle(2000);
        assertEquals("nothing happens until the player taps a name", 2, count(hand(game, 2)));
        game.playerButtons[2].performClick();
        // Player 2 draws one card. Player 1 then answers with its own 2 and, with player 0 on 2
        // cards and player 2 on 3, it picks player 0.
        waitFor(() -> count(hand(game, 2)) == 3, 2000);
        waitFor(() -> count(hand(game, 1)) == 1, 3000);
        waitFor(() -> count(hand(game, 0)) == 3, 3000);
    }

    @Test
    public void aceSkipsTheNextPlayerAndOneCardLeftShowsTheSign() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 1), card(2, 9)}, new int[]{card(3, 3), card(3, 4)}, new int[]{card(4, 12), card(4, 13)},
                new int[]{card(2, 12), card(2, 13)});
        idle(600);
        // The ace leaves one card in the hand, which puts up the sign. It also skips player 1, who
        // keeps both cards.
        play(game, card(1, 1));
        assertNotNull(game.takbargButton.getParent());
        waitFor(() -> game.turnPlayer != 1 && game.turnPlayer != 0, 2000);
        assertEquals(2, game.turnPlayer);
        assertEquals(2, count(hand(game, 1)));
    }

    @Test
    public void tenReversesTheDirectionOnlyWithMoreThanTwoPlayers() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 10), card(2, 9)}, new int[]{card(3, 3), card(3, 4)}, new int[]{card(4, 12), card(4, 13)},
                new int[]{card(2, 12), card(2, 13)});
        idle(600);
        // With four players the ten reverses the order, so the next turn goes to player 3 instead
        // of 1. With two players, clockWise stays false.
        play(game, card(1, 10));
        assertTrue(game.clockWise);
        waitFor(() -> game.turnPlayer != 0, 2000);
        assertEquals(3, game.turnPlayer);

        PlayActivity two = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 10), card(2, 9)}, new int[]{card(3, 3), card(3, 4)});
        idle(600);
        play(two, card(1, 10));
        assertFalse(two.clockWise);
    }

    @Test
    public void jackLetsThePlayerChooseTheTrumpAndAComputerTakesItsMostFrequentSuit() {
        PlayActivity game = continueGame(0, DECK, new int[]{card(1, 5)},
                new int[]{card(1, 11), card(2, 9)},
                new int[]{card(4, 3), card(2, 11), card(4, 4), card(4, 6), card(2, 3), card(2, 4)},
                new int[]{card(3, 12), card(3, 13)});
        idle(600);
        play(game, card(1, 11));
        assertNotNull(game.suitButtons[2].getParent());
        idle(2000);
        assertEquals("the game waits for the choice", 0, game.turnPlayer);
        game.suitButtons[2].performClick();
        assertEquals(300, game.hokm);
        // Player 1 answers with its jack of suit 2. It then holds three cards of suit 4 against
        // two of suit 2, so it picks suit 4, hokm 400.
        waitFor(() -> count(hand(game, 1)) == 5, 3000);
        assertEquals(400, game.hokm);
    }

    @Test
    public void emptyDeckReshufflesTheTable() {
        PlayActivity game = continueGame(0, new int[0], new int[]{card(2, 3), card(2, 4), card(3, 5), card(4, 6), card(1, 5)},
                new int[]{card(1, 9), card(2, 10)}, new int[]{card(3, 3), card(3, 4)});
        idle(600);
        // Before the player moves, the four lower table cards become the deck and only the 5 of
        // suit 1 stays on the table.
        assertEquals(0, game.turnPlayer);
        assertEquals(4, count(views(game, "deckViews")));
        assertEquals(1, count(views(game, "trickViews")));
        assertEquals(card(1, 5), views(game, "trickViews")[0].getId());
    }

    @Test
    public void withAnEmptyDeckAndNoLegalCardTheTurnIsLost() {
        PlayActivity game = continueGame(0, new int[0], new int[]{card(1, 5)},
                new int[]{card(2, 3), card(3, 4)}, new int[]{card(1, 9), card(1, 12)});
        // Neither the 3 of suit 2 nor the 4 of suit 3 fits the 5 of suit 1, and there is nothing
        // to draw. The turn passes to player 1 and the hand keeps both cards.
        idle(600);
        assertTrue(game.messageButton.getText().toString().contains("سوخت"));
        assertEquals(1, game.turnPlayer);
        assertEquals(2, count(hand(game, 0)));
    }
}
