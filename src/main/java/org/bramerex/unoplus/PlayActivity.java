package org.bramerex.unoplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import billing.BillingHelper;
import billing.BillingResult;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayActivity extends Activity {

    /**
     * Picks the looped background track, 0 to 4; onCreate and the music toggle both switch on it,
     * and any other value creates no player.
     */
    int musicTrack;
    /**
     * Preference read in onCreate that sets the queen and king values: 1 gives 12 and 13, 2 gives
     * 3 and 4, and any other value keeps the field defaults of 3 and 4.
     */
    int bibishah;
    /**
     * Seat that begins the next deal; startNewDeal copies it into turnPlayer, showRoundStartDialog
     * sets it from turnPlayer, and showEndOfRound sets it to the seat whose hand emptied.
     */
    int dealerIndex;
    /**
     * minScore and maxScore hold the lowest and highest totals found by showScoreboard; maxScore
     * against pointLimit decides whether the game ends, and both choose the colours in the totals
     * row.
     */
    int minScore;
    int maxScore;
    boolean musicOn;
    boolean effectsOn;
    /**
     * Value of the "dastBazi" preference; onCreate and onResume compare shiftCharsBack of it,
     * ignoring case, with the device's android id to tell the full version from the free one.
     */
    String licenseKey;
    String androidId;
    /**
     * Root layout that every card, button and grid is added to and removed from; views are placed
     * by left and top margins in pixels from scaleWidth and scaleHeight.
     */
    RelativeLayout gameLayout;
    /**
     * Shared scratch params reassigned by many methods; playCardFromHand's animation listener
     * reads this field in onAnimationStart, so the params set there must still be in the field
     * when that animation begins.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Latest deal animation; dealNextCardAnimation's listener acts only when the finished
     * animation is this one, so callbacks from cards dealt earlier are ignored.
     */
    TranslateAnimation cardMoveAnimation;
    TranslateAnimation moveAnimation;
    ScaleAnimation scaleAnimation;
    /**
     * Looping music player; the music toggle releases it and creates a new one when music is
     * switched back on.
     */
    MediaPlayer musicPlayer;
    ImageView trumpIcon;
    ImageView rotateIcon;
    /**
     * Frame drawn behind the four suit buttons while a trump suit is being chosen after a jack.
     */
    ImageView hokmPanel;
    /**
     * Face-down card that flies from the deck during a seven-stack penalty draw and is removed
     * when the repeats finish.
     */
    ImageView bonusCardView;
    BillingHelper billingHelper;
    /**
     * Marker next to the seat whose turn it is; positionTurnButton replaces it on every turn and
     * showEndOfRound moves it to the seat that went out.
     */
    Button noBatButton;
    BillingHelper.OnPurchaseFinishedListener purchaseInfo;
    /**
     * Response id of the shown banner ad, kept so onDestroy can destroy the same banner.
     */
    String adResponseId;
    /**
     * Shown to the human after playing an 8 when jayezeOnEight is on; tapping it sets turnPlayer
     * to 0 and restarts the turn timer, so advanceTurn passes play to the next seat instead of
     * giving the human the extra turn.
     */
    Button jayezeButton;
    Button takbargButton;
    /**
     * Shared pop-up text; callers remove and re-add it so it sits above the cards, set its text
     * and start messageTimer, which removes it after two timer delays.
     */
    Button messageButton;
    Button newGameButton;
    /**
     * Shown only while premiumFlag is 0; startNewGame refreshes its visibility.
     */
    Button levelTestButton;
    /**
     * Round icon that opens the scoreboard in mode 0, and only while it is the human's turn.
     */
    Button pointsButton;
    Button musicToggleButton;
    Button effectToggleButton;
    Button okButton;
    Button closeButton;
    /**
     * Three grids, each with playerCount plus one columns: nameGrid shows headerLabels, scoreGrid
     * the per-round scoreHistory and totalGrid the summaryLabels rows.
     */
    GridView scoreGrid;
    GridView nameGrid;
    GridView totalGrid;
    Typeface irianFont;
    /**
     * Speed setting from the "duration" preference: 0, 1 and 2 give timerDelay 2000, 1000 and 500
     * ms.
     */
    int timerDurationIndex;
    /**
     * Counter shared by several animation flows: cards landed in dealInitialCards, the hand slot
     * in playCardFromHand, the repeat count of the penalty draw and the 1-based seat in
     * dealNextCardAnimation; the flows rely on never running at the same time.
     */
    int cardIndex = 0;
    /**
     * Mode of the last showScoreboard call; 1 means it followed a finished round, so its close
     * button starts the next deal.
     */
    int gameEndMode = 0;
    /**
     * Seat whose card is in flight; animation listeners read it when they end, after the method
     * that set it has returned.
     */
    int currentPlayer = 0;
    /**
     * Index into surfaces for the table background, from the "farsh" preference.
     */
    int surfaceIndex = 12;
    /**
     * Face set 0 to 3 that resetDeck copies into activeCardIds; backCardStyle indexes cardBackIds.
     */
    int frontCardStyle = 0;
    int backCardStyle = 3;
    /**
     * Seat whose turn it is, 0 being the human; every step wraps it within 0 to playerCount minus
     * 1.
     */
    int turnPlayer = 0;
    /**
     * Number of seats, read as the "tedad" preference plus one; the six-slot arrays and the
     * playerOrder switch allow 2 to 6.
     */
    int playerCount = 4;
    /**
     * Seat and deck counts stored with a saved game; onCreate refuses to continue when they differ
     * from the current settings.
     */
    int savedPlayerCount = 4;
    /**
     * Number of 52-card decks played together; deckViews and trickViews have 104 slots, so at most
     * two.
     */
    int deckCount = 1;
    int savedDeckCount = 1;
    /**
     * Base time in ms for timers and animations; with 1000 a deal flight lasts 500 ms and each
     * dealt card starts 333 ms after the one before.
     */
    int timerDelay = 1000;
    /**
     * Deck slot turned face up next while an ace decides the starter; it counts down from 51.
     */
    int lastCardIndex = 51;
    /**
     * 1-based seat that receives the next face-up card in the ace deal; the seat index is
     * roundStarter minus 1.
     */
    int roundStarter = 1;
    int pointLimit = 200;
    /**
     * Stacked piles shift one pixel up and left per this many cards: card 7 with the value 3 sits
     * 2 pixels (7 / 3) off the pile origin.
     */
    int cardsPerStackPixel = 3;
    /**
     * Trump suit as suit times 100, so 100 to 400, compared with code / 100 * 100; it is -1 only
     * until the first trump is set.
     */
    int hokm = -1;
    /**
     * Only 3 gives the human's hand touch listeners, and 3 or more lets the human's played card
     * jump straight to the trick without an animation.
     */
    int dealMode = 3;
    /**
     * Computer strength: 0 uses the level one search in chooseComputerCard, 1 the level two
     * search, and any other value makes it always return -1.
     */
    int premiumFlag = 0;
    /**
     * Number of 7s played in a row; while above 0 the next player must play a 7 or draw twice this
     * many cards.
     */
    int sevenStreak = 0;
    /**
     * Points a queen or king leaves in a hand at round end; cardScore adds 0.5 to these values for
     * sorting.
     */
    int queenScore = 3;
    int kingScore = 4;
    /**
     * Count of deals started; each scoreHistory row ends with it.
     */
    int dastNumber = 0;
    /**
     * Seat of the first lowest total, which picks the icon of the game-over dialog.
     */
    int winnerIndex = 0;
    float volume = 1.0f;
    /**
     * Sound chosen by the last playSound call; kept between calls, so an event number outside 0 to
     * 10 replays it.
     */
    int resID = 0;
    /**
     * 0 before any deal (saveGameState then stores nothing), 1 while cards are being dealt
     * (updateTrumpIndicator does nothing), 2 once play begins.
     */
    int gameStage = 0;
    /**
     * 0 until the first move event of a deck drag records the start position, then 1 until the
     * next down or up event resets it.
     */
    int saveMode = 0;
    /**
     * Design units subtracted from the human hand's y and some controls while narrowScreen is set.
     */
    int screenPadding = 0;
    /**
     * Position and angle a dragged card returns to when the drop is refused.
     */
    float saveRotation = 0f;
    float saveXPosition = 0;
    float saveYPosition = 0;
    float saveAngle = 0;
    /**
     * Touch point, in view coordinates, where the drag began; each move shifts the view by the
     * finger's distance from it.
     */
    PointF drag = new PointF();
    /**
     * View position after the last move, used as the base for the next shift.
     */
    PointF elementOffset = new PointF();
    /**
     * Maps each seat to one of six fixed screen spots used to index the destX and destY tables;
     * onCreate fills it by playerCount, so four seats go to spots 0, 1, 3 and 5.
     */
    int playerOrder[] = {0, 1, 2, 3, 4, 5};
    /**
     * Points left in each hand at round end, after the jack multiplier.
     */
    int roundScores[] = new int[6];
    int totalScores[] = {0, 0, 0, 0, 0, 0};
    /**
     * Jacks played in a row by each seat; a draw resets the seat, and the value of the seat that
     * went out multiplies every round score.
     */
    int jackStreaks[] = {0, 0, 0, 0, 0, 0};
    final int deckSize = 52;
    /**
     * Defaults that onCreate replaces from preferences.
     */
    String[] playerNames = {"شما", "اندروید1", "اندروید2", "اندروید3", "اندروید4", "اندروید5"};
    /**
     * Name buttons; ids equal the seat index, so the 2-penalty click handler can pass v.getId()
     * straight to drawFromDeck.
     */
    Button[] playerButtons = new Button[6];
    /**
     * Suit buttons with ids 1 to 4, so a click gives hokm as id times 100.
     */
    Button[] suitButtons = new Button[4];
    /**
     * Flat score table: each round adds playerCount scores followed by dastNumber, filling one row
     * of the grid with playerCount plus one columns.
     */
    ArrayList<String> scoreHistory = new ArrayList<>();
    /**
     * Column titles: the player names and a last column label, filled only in onCreate.
     */
    ArrayList<String> headerLabels = new ArrayList<>();
    /**
     * Two rows for totalGrid: the totals with a label, then pointLimit, blanks and a label.
     */
    ArrayList<String> summaryLabels = new ArrayList<>();
    /**
     * Each timer does one step after timerDelay ms (messageTimer after twice that): turnTimer runs
     * advanceTurn, bonusTimer removes the one-card sign, clearTimer removes the suit chooser and
     * messageTimer removes the message.
     */
    CountDownTimer turnTimer = null;
    CountDownTimer bonusTimer = null;
    CountDownTimer clearTimer = null;
    CountDownTimer messageTimer = null;
    /**
     * When set, startNewGame deals face-up cards until an ace picks the starter; otherwise the
     * starter is random.
     */
    boolean aceDecidesStarter = false;
    /**
     * True while the human holds the drawn top deck card; hand cards refuse touches until that
     * card is kept or played, and the flag is saved with the game.
     */
    boolean cardDragged = false;
    /**
     * Play direction: false moves turnPlayer up by one each turn and true down; a 10 on the trick
     * flips it when more than two play.
     */
    boolean clockWise = false;
    /**
     * Gate on the human's hand, cleared while a card is moving or the turn has passed and set
     * again when the move finishes.
     */
    boolean canPlay = true;
    /**
     * Set by applyCardRules when a hand is empty; the next advanceTurn then ends the round instead
     * of moving on.
     */
    boolean dastEnded = false;
    /**
     * A jack is on the trick and the trump suit is still to be chosen; deck and hand touches are
     * refused meanwhile.
     */
    boolean jackPlayed = false;
    /**
     * A 2 was played with penaltyOnTwo on and the extra card has not yet been given; deck and hand
     * touches are refused meanwhile.
     */
    boolean twoPenaltyPending = false;
    /**
     * Set from a restored game whose round had ended, so showEndOfRound shows its scores without
     * adding them again.
     */
    boolean keepScores = false;
    /**
     * False only when the stored key matches the device id; while true, the human's hand and
     * several controls use screenPadding or other positions.
     */
    boolean narrowScreen = true;
    boolean penaltyOnTwo = false;
    boolean jayezeOnEight = false;
    /**
     * Set when a computer seat plays an 8 and keeps the turn; advanceTurn uses it to let that seat
     * give up the bonus instead of drawing.
     */
    boolean pendingAlert = false;
    /**
     * Draw pile: each view's id is a card number from 0 to deckCount*52-1 or -1 for empty, and the
     * top is slot countDeckCards()-1, which relies on the filled slots staying contiguous from 0.
     */
    private ImageView[] deckViews = new ImageView[104];
    /**
     * Hand slots per seat with the same id rules; sortPlayerHand and arrangePlayerHand(p, 0) move
     * filled slots to the front so the first countPlayerCards(p) slots hold the hand.
     */
    private ImageView[][] playerCardViews = new ImageView[6][52];
    /**
     * Highlight mode 0, 1 or 2 last drawn on each of the human's hand slots.
     */
    private int[] cardColorCodes = new int[52];
    /**
     * Played pile, filled from slot 0 upwards; the top card, which every rule is checked against,
     * is slot countTrickCards()-1.
     */
    private ImageView[] trickViews = new ImageView[104];

    /**
     * Table backgrounds indexed by surfaceIndex.
     */
    private int[] surfaces = {
            R.drawable.background00,
            R.drawable.background01,
            R.drawable.background02,
            R.drawable.background03,
            R.drawable.background04,
            R.drawable.background05,
            R.drawable.background06,
            R.drawable.background07,
            R.drawable.background08,
            R.drawable.background09,
            R.drawable.background10,
            R.drawable.background11,
            R.drawable.background12,
            R.drawable.background13,
            R.drawable.background14,
            R.drawable.background15
    };

    /**
     * Face drawables of the chosen style; resetDeck fills it, and card id k uses entry k % 52, so
     * both decks share faces.
     */
    private int[] activeCardIds = new int[deckSize];
    /**
     * Faces of style 0; entry i shows the card whose code is cardCodes[i], 13 entries per suit.
     */
    private int[] cardIdsStyle0 = {
            R.drawable.c101,
            R.drawable.c102,
            R.drawable.c103,
            R.drawable.c104,
            R.drawable.c105,
            R.drawable.c106,
            R.drawable.c107,
            R.drawable.c108,
            R.drawable.c109,
            R.drawable.c110,
            R.drawable.c111,
            R.drawable.c112,
            R.drawable.c113,

            R.drawable.c201,
            R.drawable.c202,
            R.drawable.c203,
            R.drawable.c204,
            R.drawable.c205,
            R.drawable.c206,
            R.drawable.c207,
            R.drawable.c208,
            R.drawable.c209,
            R.drawable.c210,
            R.drawable.c211,
            R.drawable.c212,
            R.drawable.c213,

            R.drawable.c301,
            R.drawable.c302,
            R.drawable.c303,
            R.drawable.c304,
            R.drawable.c305,
            R.drawable.c306,
            R.drawable.c307,
            R.drawable.c308,
            R.drawable.c309,
            R.drawable.c310,
            R.drawable.c311,
            R.drawable.c312,
            R.drawable.c313,

            R.drawable.c401,
            R.drawable.c402,
            R.drawable.c403,
            R.drawable.c404,
            R.drawable.c405,
            R.drawable.c406,
            R.drawable.c407,
            R.drawable.c408,
            R.drawable.c409,
            R.drawable.c410,
            R.drawable.c411,
            R.drawable.c412,
            R.drawable.c413
    };
    /**
     * Style 1 faces, laid out like cardIdsStyle0.
     */
    private int[] cardIdsStyle1 = {
            R.drawable.d101,
            R.drawable.d102,
            R.drawable.d103,
            R.drawable.d104,
            R.drawable.d105,
            R.drawable.d106,
            R.drawable.d107,
            R.drawable.d108,
            R.drawable.d109,
            R.drawable.d110,
            R.drawable.d111,
            R.drawable.d112,
            R.drawable.d113,

            R.drawable.d201,
            R.drawable.d202,
            R.drawable.d203,
            R.drawable.d204,
            R.drawable.d205,
            R.drawable.d206,
            R.drawable.d207,
            R.drawable.d208,
            R.drawable.d209,
            R.drawable.d210,
            R.drawable.d211,
            R.drawable.d212,
            R.drawable.d213,

            R.drawable.d301,
            R.drawable.d302,
            R.drawable.d303,
            R.drawable.d304,
            R.drawable.d305,
            R.drawable.d306,
            R.drawable.d307,
            R.drawable.d308,
            R.drawable.d309,
            R.drawable.d310,
            R.drawable.d311,
            R.drawable.d312,
            R.drawable.d313,

            R.drawable.d401,
            R.drawable.d402,
            R.drawable.d403,
            R.drawable.d404,
            R.drawable.d405,
            R.drawable.d406,
            R.drawable.d407,
            R.drawable.d408,
            R.drawable.d409,
            R.drawable.d410,
            R.drawable.d411,
            R.drawable.d412,
            R.drawable.d413
    };
    /**
     * Same as style 1 except the entries for codes x11 to x13 in each suit.
     */
    private int[] cardIdsStyle2 = {
            R.drawable.d101,
            R.drawable.d102,
            R.drawable.d103,
            R.drawable.d104,
            R.drawable.d105,
            R.drawable.d106,
            R.drawable.d107,
            R.drawable.d108,
            R.drawable.d109,
            R.drawable.d110,
            R.drawable.e111,
            R.drawable.e112,
            R.drawable.e113,

            R.drawable.d201,
            R.drawable.d202,
            R.drawable.d203,
            R.drawable.d204,
            R.drawable.d205,
            R.drawable.d206,
            R.drawable.d207,
            R.drawable.d208,
            R.drawable.d209,
            R.drawable.d210,
            R.drawable.e211,
            R.drawable.e212,
            R.drawable.e213,

            R.drawable.d301,
            R.drawable.d302,
            R.drawable.d303,
            R.drawable.d304,
            R.drawable.d305,
            R.drawable.d306,
            R.drawable.d307,
            R.drawable.d308,
            R.drawable.d309,
            R.drawable.d310,
            R.drawable.e311,
            R.drawable.e312,
            R.drawable.e313,

            R.drawable.d401,
            R.drawable.d402,
            R.drawable.d403,
            R.drawable.d404,
            R.drawable.d405,
            R.drawable.d406,
            R.drawable.d407,
            R.drawable.d408,
            R.drawable.d409,
            R.drawable.d410,
            R.drawable.e411,
            R.drawable.e412,
            R.drawable.e413
    };
    /**
     * Same as style 1 except the entries for codes x11 to x13, which use a third face set.
     */
    private int[] cardIdsStyle3 = {
            R.drawable.d101,
            R.drawable.d102,
            R.drawable.d103,
            R.drawable.d104,
            R.drawable.d105,
            R.drawable.d106,
            R.drawable.d107,
            R.drawable.d108,
            R.drawable.d109,
            R.drawable.d110,
            R.drawable.f111,
            R.drawable.f112,
            R.drawable.f113,

            R.drawable.d201,
            R.drawable.d202,
            R.drawable.d203,
            R.drawable.d204,
            R.drawable.d205,
            R.drawable.d206,
            R.drawable.d207,
            R.drawable.d208,
            R.drawable.d209,
            R.drawable.d210,
            R.drawable.f211,
            R.drawable.f212,
            R.drawable.f213,

            R.drawable.d301,
            R.drawable.d302,
            R.drawable.d303,
            R.drawable.d304,
            R.drawable.d305,
            R.drawable.d306,
            R.drawable.d307,
            R.drawable.d308,
            R.drawable.d309,
            R.drawable.d310,
            R.drawable.f311,
            R.drawable.f312,
            R.drawable.f313,

            R.drawable.d401,
            R.drawable.d402,
            R.drawable.d403,
            R.drawable.d404,
            R.drawable.d405,
            R.drawable.d406,
            R.drawable.d407,
            R.drawable.d408,
            R.drawable.d409,
            R.drawable.d410,
            R.drawable.f411,
            R.drawable.f412,
            R.drawable.f413
    };
    // Card codes: suit * 100 + rank, where the ace is 14
    private int[] cardCodes = {114, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
            214, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213,
            314, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313,
            414, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413
    };
    /**
     * Card backs indexed by backCardStyle.
     */
    private int[] cardBackIds = {
            R.drawable.back00,
            R.drawable.back01,
            R.drawable.back02,
            R.drawable.back03,
            R.drawable.back04,
            R.drawable.back05
    };
    /**
     * Suit icons; entry hokm / 100 - 1 shows the trump, and entry i is the face of suit button i.
     */
    private int[] suitIconIds = {
            R.drawable.h100,
            R.drawable.h200,
            R.drawable.h300,
            R.drawable.h400
    };


    /**
     * Deals seven cards to every seat, one seat at a time from turnPlayer: the loop moves ids from
     * the deck top into hand slots and animates the deck views, and the animation callbacks,
     * staggered by start offset, remove the views, draw the hands and finally call startRound.
     */
    private void dealInitialCards() {
        // Offsets from the deck at (123, 216) to each screen spot, indexed through playerOrder.
        float destX[] = new float[6];
        float destY[] = new float[6];
        destX[0] = 0;
        destY[0] = scaleHeight(156);
        destX[1] = scaleWidth(123);
        destY[1] = 0;
        destX[2] = scaleWidth(123);
        destY[2] = -scaleHeight(156);
        destX[3] = 0;
        destY[3] = -scaleHeight(216);
        destX[4] = -scaleWidth(123);
        destY[4] = -scaleHeight(156);
        destX[5] = -scaleWidth(123);
        destY[5] = 0;
        // cardIndex counts landed flights and currentPlayer names the hand the next one lands in;
        // flights end in start order, so they follow the same seat order as the loop.
        cardIndex = 0;
        currentPlayer = turnPlayer;
        // Four players, for example, give 28 flights.
        for (int i = 0; i < playerCount * 7; i++) {
            cardMoveAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, destX[playerOrder[turnPlayer]],
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, destY[playerOrder[turnPlayer]]);

            cardMoveAnimation.setDuration(timerDelay / 2);
            // Card i starts i times timerDelay / 3 ms later: with 1000 ms the 28th card starts
            // after 27 * 333 = 8991 ms.
            cardMoveAnimation.setStartOffset(timerDelay / 3 * i);

            cardMoveAnimation.setInterpolator(new AccelerateInterpolator());
            // The id moves to the hand before the flight begins; both countDeckCards() calls here
            // run before the slot is cleared, so they name the same top card, and the next pass
            // takes the card below it.
            playerCardViews[turnPlayer][countPlayerCards(turnPlayer)]
                    .setId(deckViews[countDeckCards() - 1].getId());
            deckViews[countDeckCards() - 1].startAnimation(cardMoveAnimation);
            deckViews[countDeckCards() - 1].setId(-1);
            // After playerCount times 7 steps turnPlayer is back on the seat it started with.
            turnPlayer++;
            if (turnPlayer >= playerCount) {
                turnPlayer = 0;
            }
            cardMoveAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    playSound(2);
                    // The k-th landing removes the k-th card from the top of the full deck, which
                    // matches the loop because startNewDeal filled every slot.
                    gameLayout.removeView(deckViews[deckCount * 52 - (cardIndex + 1)]);
                    // Lays out only the cards that have landed: with 4 players, cardIndex 5 shows
                    // 2 cards for that seat.
                    arrangePlayerHand(currentPlayer, cardIndex / playerCount + 1);
                    cardIndex++;
                    currentPlayer++;
                    if (currentPlayer >= playerCount) {
                        currentPlayer = 0;
                    }
                    // The last landing sorts and redraws every hand and begins play.
                    if (cardIndex == 7 * playerCount) {
                        for (int m = 0; m < playerCount; m++) {
                            sortPlayerHand(m);
                            arrangePlayerHand(m, countPlayerCards(m));
                        }
                        startRound();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

        }
    }

    /**
     * Replaces all six name buttons and places one per seat at its screen spot, turning side
     * buttons by 90 or -90 degrees about their pivot; each button id is its seat number.
     */
    private void layoutPlayerNames() {
        int x[] = new int[6];
        int y[] = new int[6];
        int angle[] = new int[6];
        int pivotX[] = new int[6];
        int pivotY[] = new int[6];
        x[0] = scaleWidth(120);
        y[0] = scaleHeight(narrowScreen ? 503 - screenPadding : 503);
        pivotX[0] = scaleWidth(0);
        pivotY[0] = scaleHeight(0);
        angle[0] = 0;
        x[1] = scaleWidth(240);
        y[1] = scaleHeight(306);
        pivotX[1] = scaleWidth(80);
        pivotY[1] = scaleHeight(0);
        angle[1] = 90;
        x[2] = scaleWidth(240);
        y[2] = scaleHeight(120);
        pivotX[2] = scaleWidth(80);
        pivotY[2] = scaleHeight(0);
        angle[2] = 90;
        x[3] = scaleWidth(120);
        y[3] = scaleHeight(0);
        pivotX[3] = scaleWidth(0);
        pivotY[3] = scaleHeight(0);
        angle[3] = 0;
        x[4] = scaleWidth(-80);
        y[4] = scaleHeight(40);
        pivotX[4] = scaleWidth(80);
        pivotY[4] = scaleHeight(0);
        angle[4] = -90;
        x[5] = scaleWidth(-80);
        y[5] = scaleHeight(226);
        pivotX[5] = scaleWidth(80);
        pivotY[5] = scaleHeight(0);
        angle[5] = -90;
        // New buttons for all six seats drop old click listeners and any button left over from a
        // larger table.
        for (int k = 0; k < 6; k++) {
            gameLayout.removeView(playerButtons[k]);
            playerButtons[k] = new Button(this);
            playerButtons[k].setId(k);
        }
        for (int l = 0; l < playerCount; l++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = scaleWidth(80);
            params.height = scaleHeight(30);
            params.setMargins(x[playerOrder[l]],
                    y[playerOrder[l]],
                    0,
                    0);
            playerButtons[l].setLayoutParams(params);
            gameLayout.removeView(playerButtons[l]);
            gameLayout.addView(playerButtons[l]);
            playerButtons[l].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            playerButtons[l].setTextSize(scaleText(10));
            playerButtons[l].setTextColor(Color.YELLOW);
            playerButtons[l].setBackground(getResources().getDrawable(R.drawable.frame1));
            playerButtons[l].setText(playerNames[l]);
            playerButtons[l].setPivotX(pivotX[playerOrder[l]]);
            playerButtons[l].setPivotY(pivotY[playerOrder[l]]);
            playerButtons[l].setRotation(angle[playerOrder[l]]);
        }

    }

    /**
     * Has three outcomes: a playable drawn card goes straight to the trick, any other card goes to
     * seat i's hand, and a seven stack sends several cards to seat i; each path finishes in an
     * animation callback that rebinds the deck and restarts the turn timer.
     */
    private void drawFromDeck(int i) {
        // Draws the top card of the deck for player 'i' (or the stacked sevens penalty)
        pendingAlert = false;
        // With an empty deck and at most one trick card nothing can be drawn: the seven stack is
        // dropped and the turn timer restarts so play moves on.
        if ((countDeckCards() < 1) && !recycleTrickCards()) {
            sevenStreak = 0;
            bindTopCardTouch();
            startTurnTimer();
            gameLayout.removeView(messageButton);
            gameLayout.addView(messageButton);
            messageButton.setText("به دلیل اتمام کارتها امکان افزودن کارت وجود ندارد!!!");
            messageTimer.start();
            return;
        }

        // Set current player and animation coordinates
        currentPlayer = i;
        // Offsets from the deck at (78, 216) to each screen spot's hand.
        float destX[] = new float[6];
        float destY[] = new float[6];
        destX[0] = scaleWidth(45);
        destY[0] = scaleHeight(166);
        destX[1] = scaleWidth(205);
        destY[1] = scaleHeight(0);
        destX[2] = scaleWidth(205);
        destY[2] = -scaleHeight(200);
        destX[3] = scaleWidth(45);
        destY[3] = -scaleHeight(216);
        destX[4] = -scaleWidth(115);
        destY[4] = -scaleHeight(200);
        destX[5] = -scaleWidth(242);
        destY[5] = 0;

        if (sevenStreak == 0) {

            // The 2-penalty check keeps a card given by offerCardTransfer in the target's hand
            // even when it would fit. Example with hokm 300 and top 208: drawing 305 (trump) or
            // 408 (same rank) sends it to the trick.
            if (isCardPlayable(cardCodes[deckViews[countDeckCards() - 1].getId() % 52]) && !twoPenaltyPending) {
                // The drawn card is playable: it goes straight to the trick
                playSound(2);
                // An 80-unit move to the right brings the card close to the trick pile at x 168.
                moveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, scaleWidth(80), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                moveAnimation.setDuration(timerDelay / 4);
                moveAnimation.setInterpolator(new AccelerateInterpolator());
                deckViews[countDeckCards() - 1].bringToFront();
                deckViews[countDeckCards() - 1].startAnimation(moveAnimation);
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        canPlay = true;
                        // The id moves first and the slot is cleared after, so both
                        // countDeckCards() calls name the same card.
                        trickViews[countTrickCards()].setId(deckViews[countDeckCards() - 1].getId());
                        int top = countDeckCards() - 1;
                        deckViews[top].setId(-1);
                        gameLayout.removeView(deckViews[top]);
                        // Refills the deck from the trick at once when the last card was drawn.
                        if (countDeckCards() < 1) {
                            recycleTrickCards();
                        }
                        arrangeTrickCards();
                        updateTrumpIndicator();
                        bindTopCardTouch();
                        // The drawn card's rank takes effect as if it had been played from a hand.
                        applyCardRules();
                        startTurnTimer();
                    }
                });
            } else {
                // The drawn card goes into the player's hand
                playSound(2);
                moveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destX[playerOrder[i]], Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destY[playerOrder[i]]);
                moveAnimation.setDuration(timerDelay / 2);
                moveAnimation.setInterpolator(new AccelerateInterpolator());
                deckViews[countDeckCards() - 1].bringToFront();
                deckViews[countDeckCards() - 1].startAnimation(moveAnimation);
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        canPlay = true;
                        // Drawing ends the seat's jack streak.
                        jackStreaks[currentPlayer] = 0;
                        playerCardViews[currentPlayer][countPlayerCards(currentPlayer)].setId(
                                deckViews[countDeckCards() - 1].getId());
                        int top = countDeckCards() - 1;
                        deckViews[top].setId(-1);
                        gameLayout.removeView(deckViews[top]);
                        if (countDeckCards() < 1) {
                            recycleTrickCards();
                        }
                        sortPlayerHand(currentPlayer);
                        arrangePlayerHand(currentPlayer, countPlayerCards(currentPlayer));
                        bindTopCardTouch();
                        startTurnTimer();
                    }
                });
            }


        } else { // Penalty for stacked sevens: several cards are drawn
            // canPlay false keeps the human's hand locked until drawPenaltyCards finishes.
            canPlay = false;
            jackStreaks[currentPlayer] = 0;
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = scaleWidth(75);
            layoutParams.height = scaleHeight(100);
            layoutParams.setMargins(
                    scaleWidth(78),
                    scaleHeight(216),
                    0,
                    0);
            gameLayout.removeView(bonusCardView);
            bonusCardView = new ImageView(this);
            bonusCardView.setLayoutParams(layoutParams);
            // The flying card sits on the deck at (78, 216) above the real top card.
            gameLayout.addView(bonusCardView);
            bonusCardView.setBackground(getResources().getDrawable(cardBackIds[backCardStyle]));
            // Animate card moving from deck to player
            moveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destX[playerOrder[i]], Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destY[playerOrder[i]]);
            moveAnimation.setDuration(timerDelay / 3);
            moveAnimation.setInterpolator(new AccelerateInterpolator());
            // n is the repeat count, so n + 1 cards fly: sevenStreak 2 with enough cards gives n =
            // 3 and four cards; with 1 card in the deck and 3 on the trick, n = 2 and three cards
            // fly, leaving only the trick top.
            int n = (countDeckCards() + countTrickCards() - 1 >= sevenStreak * 2) ?
                    sevenStreak * 2 - 1 : (countDeckCards() + countTrickCards() - 2);
            cardIndex = n;
            moveAnimation.setRepeatCount(n);
            deckViews[countDeckCards() - 1].bringToFront();
            deckViews[countDeckCards() - 1].startAnimation(moveAnimation);
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                    playSound(2);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                    playSound(2);
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    gameLayout.removeView(bonusCardView);
                    // drawPenaltyCards moves the ids; the flown count is passed only for its
                    // message.
                    drawPenaltyCards(currentPlayer, cardIndex + 1);
                }
            });


        }

    }

    /**
     * Returns whether the named package is installed; getPackageInfo throws NameNotFoundException
     * when it is not.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, 1);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sorting weight of a card code: suit times 100 plus its rank, with a jack counted as 20, an
     * ace as 11 and a queen or king as its score plus 0.5. With queenScore 3, code 312 gives
     * 303.5, between 303 and 304, and 311 gives 320, above every card of its suit; the 0.5 keeps a
     * queen or king from tying a numbered card.
     */
    private float cardScore(int kart) {
        float f;
        switch (kart % 100) {
            case 11:
                f = (kart / 100) * 100 + 20;
                break;
            case 12:
                f = (kart / 100) * 100 + (queenScore + 0.5f);
                break;
            case 13:
                f = (kart / 100) * 100 + (kingScore + 0.5f);
                break;
            case 14:
                f = (kart / 100) * 100 + 11;
                break;
            default:
                f = kart;
        }
        return f;
    }

    /**
     * True when the app holds the store's pay permission, checked before billing setup and before
     * the purchase flow.
     */
    private boolean hasBillingPermission() {
        return checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Applies the top trick card's rank for turnPlayer, the seat that just played: jack, 2, 7, 8
     * and ace set flags or move turnPlayer before advanceTurn takes its normal step. An empty hand
     * stops the method before the later rules, so a finishing card has at most its jack effect.
     */
    private void applyCardRules() {
        // Reset pendingAlert at the beginning of each rule application
        pendingAlert = false;

        // A jack on the trick lets the player choose the trump suit
        if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 == 11) {
            jackPlayed = true;
            // Each jack in a row adds one to the seat's streak, which multiplies the round scores
            // if this seat goes out.
            jackStreaks[turnPlayer]++;
            showSuitChooser();
        } else {
            jackPlayed = false;
            jackStreaks[turnPlayer] = 0;
        }

        // If any player is out of cards, set dastEnded true and return
        for (int j = 0; j < playerCount; j++) {
            // dastEnded ends false only when every hand still holds a card.
            if (countPlayerCards(j) == 0) {
                dastEnded = true;
                return;
            }
            dastEnded = false;
        }

        // If only one card remains, show the Takbarg sign
        if (countPlayerCards(turnPlayer) == 1) {
            // The sign goes to the seat that just played down to one card.
            showTakbargSign(turnPlayer);
        }

        // Check if card is a "2" and the penalty rule applies
        if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 == 2) {
            // offerCardTransfer either waits for the human to tap a name or gives the card at
            // once.
            if (penaltyOnTwo) {
                twoPenaltyPending = true;
                offerCardTransfer();
            }
        } else {
            twoPenaltyPending = false;
        }

        // If card is 7, increase the seven streak; else, reset it
        if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 == 7) {
            // Two 7s in a row make sevenStreak 2, so the next seat must play a 7 or draw 4.
            sevenStreak += 1;
        } else {
            sevenStreak = 0;
        }

        // An 8 gives the same player another turn
        if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 == 8) {
            // The human sees the bonus button; a computer seat is marked so advanceTurn can let it
            // decline the bonus.
            if (turnPlayer == 0 && jayezeOnEight) {
                jayezeButton.setVisibility(Button.VISIBLE);
                jayezeButton.bringToFront();
            }
            if (turnPlayer != 0) {
                pendingAlert = true;
            }
            canPlay = true;
            // An 8 moves turnPlayer one step against the direction, so advanceTurn's step lands on
            // the same seat again: with 4 seats and clockWise false, seat 2 playing an 8 sets
            // turnPlayer to 1 and advanceTurn returns to 2.
            if (!clockWise) {
                turnPlayer--;
                if (turnPlayer < 0) {
                    turnPlayer = playerCount - 1;
                }
            } else {
                turnPlayer++;
                if (turnPlayer >= playerCount) {
                    turnPlayer = 0;
                }
            }
        }

        // An ace skips the next player
        if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 == 14) {
            // With two players the ace gives the same seat another move, so its hand is unlocked.
            if (playerCount == 2) {
                canPlay = true;
            }
            // An ace moves turnPlayer one step with the direction, so advanceTurn skips a seat:
            // with 4 seats and clockWise false, seat 1 playing an ace sets turnPlayer to 2 and
            // advanceTurn goes to 3.
            if (clockWise) {
                turnPlayer--;
                if (turnPlayer < 0) {
                    turnPlayer = playerCount - 1;
                }
            } else {
                turnPlayer++;
                if (turnPlayer >= playerCount) {
                    turnPlayer = 0;
                }
            }
        }
    }

    /**
     * Sets the drag handler on the current top deck view and, when dealMode is 3, on each card of
     * the human's hand. Listeners stay on views, so every path that changes the top deck card
     * calls this again.
     */
    private void bindTopCardTouch() {
        // Do nothing if no cards
        if (countDeckCards() == 0) return;

        deckViews[countDeckCards() - 1].setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent e) {
                // Only allow for human player, no jack or jr pending
                if (turnPlayer != 0 || countDeckCards() <= 0 || jackPlayed || twoPenaltyPending)
                    return true;

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pendingAlert = false;
                        // With a seven stack, a tap on the deck takes the whole penalty at once
                        // instead of starting a drag.
                        if (sevenStreak > 0) {
                            drawFromDeck(0);
                            return true;
                        }
                        // Starting a draw gives up the 8 bonus button.
                        jayezeButton.setVisibility(View.GONE);
                        saveMode = 0;
                        cardDragged = true;
                        // Lifts the card to y 226 and turns it face up by its id.
                        v.setY(scaleHeight(226));
                        deckViews[countDeckCards() - 1].setBackground(
                                getResources().getDrawable(cardDrawableId(deckViews[countDeckCards() - 1].getId())));
                        // Clears the highlight on every hand slot.
                        for (int z = 0; z < deckSize; z++) {
                            setCardHighlight(z, 0);
                        }
                        saveAngle = v.getRotation();
                        saveXPosition = v.getX();
                        saveYPosition = v.getY();
                        v.setRotation(0);
                        v.bringToFront();
                        drag.x = e.getX();
                        drag.y = e.getY();
                        elementOffset = new PointF(v.getX(), v.getY());
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release the hand stays locked: a kept card or a play restarts the
                        // timer, and a refused drop returns early.
                        canPlay = false;
                        saveMode = 0;
                        if (sevenStreak > 0) {
                            return true;
                        }
                        // A drop low on the screen, below y 360 less the padding, keeps the drawn
                        // card in the hand; the human's turn then ends through the timer.
                        if (v.getY() > scaleHeight(360 - (narrowScreen ? screenPadding : 0))) {
                            // Dropped on the hand: keep the drawn card
                            jackStreaks[0] = 0;
                            playerCardViews[0][countPlayerCards(0)].setId(deckViews[countDeckCards() - 1].getId());
                            int top = countDeckCards() - 1;
                            deckViews[top].setId(-1);
                            gameLayout.removeView(deckViews[top]);
                            if (countDeckCards() < 1) {
                                recycleTrickCards();
                            }
                            sortPlayerHand(0);
                            arrangePlayerHand(0, countPlayerCards(0));
                            cardDragged = false;
                            bindTopCardTouch();
                        } else {
                            // Outside the trick area (x above 140, y between 160 and 300) the card
                            // snaps back and can be dragged again.
                            if (!(v.getX() > scaleWidth(140)) || !(v.getY() > scaleHeight(160)) || !(v.getY() < scaleHeight(300))) {
                                cardDragged = false;
                                v.setX(saveXPosition);
                                v.setY(saveYPosition);
                                v.setRotation(saveAngle);
                                return true;
                            }

                            // A card that does not fit snaps back face up; cardDragged stays true,
                            // so the hand remains locked until this card is kept or played.
                            if (!isCardPlayable(cardCodes[v.getId() % deckSize])) {
                                gameLayout.removeView(messageButton);
                                gameLayout.addView(messageButton);
                                messageButton.setText("کارت غیر مجاز !!!");
                                messageTimer.start();
                                v.setX(saveXPosition);
                                v.setY(saveYPosition);
                                v.setRotation(saveAngle);
                                return true;
                            }
                            // Playing the drawn card follows the same order as drawFromDeck: move
                            // the id, clear the slot, refill if empty, redraw, rebind, apply
                            // rules.
                            int top = countDeckCards() - 1;
                            trickViews[countTrickCards()].setId(deckViews[top].getId());
                            deckViews[top].setId(-1);
                            gameLayout.removeView(deckViews[top]);
                            if (countDeckCards() < 1) {
                                recycleTrickCards();
                            }
                            arrangeTrickCards();
                            updateTrumpIndicator();
                            cardDragged = false;
                            bindTopCardTouch();
                            applyCardRules();
                            // A jack or 2 waits for a suit or target choice, which restarts the
                            // timer itself.
                            if (jackPlayed || twoPenaltyPending) {
                                return true;
                            }
                        }
                        // Reached after a kept card and after a plain play.
                        startTurnTimer();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (sevenStreak > 0) {
                            return true;
                        }
                        // The first move event also records the start state, in case no down event
                        // set it; saveMode keeps it from repeating.
                        if (saveMode == 0) {
                            cardDragged = true;
                            deckViews[countDeckCards() - 1].setBackground(
                                    getResources().getDrawable(cardDrawableId(deckViews[countDeckCards() - 1].getId())));
                            v.setY(scaleHeight(226));
                            saveAngle = v.getRotation();
                            saveXPosition = v.getX();
                            saveYPosition = v.getY();
                            v.bringToFront();
                            v.setRotation(0);
                            drag.x = e.getX();
                            drag.y = e.getY();
                            elementOffset = new PointF(v.getX(), v.getY());
                            saveMode = 1;
                        }
                        // e.getX() is relative to the view, which moves with the finger, so each
                        // event shifts the view by the finger's distance from the grab point.
                        PointF mid = new PointF(e.getX() - drag.x, e.getY() - drag.y);
                        v.setX((int) (elementOffset.x + mid.x));
                        v.setY((int) (elementOffset.y + mid.y));
                        elementOffset = new PointF(v.getX(), v.getY());
                        break;
                }
                return true;
            }
        });

        // Bind all player's cards (for touch event when it's the human's turn)
        for (int i = 0; i < countPlayerCards(0); i++) {
            if (dealMode == 3) {
                playerCardViews[0][i].setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, MotionEvent e) {
                        // Hand cards ignore touches off turn, while a jack or 2 awaits its choice,
                        // while a card is moving and while the drawn card is held.
                        if (turnPlayer != 0 || jackPlayed || twoPenaltyPending || !canPlay || cardDragged) return true;
                        switch (e.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                saveAngle = v.getRotation();
                                saveXPosition = v.getX();
                                saveYPosition = v.getY();
                                saveRotation = v.getRotation();
                                v.bringToFront();
                                drag.x = e.getX();
                                drag.y = e.getY();
                                elementOffset = new PointF(v.getX(), v.getY());
                                break;

                            case MotionEvent.ACTION_UP:
                                // A release below y 270 cancels the play: every hand card returns
                                // to the hand anchor and the stacking order is restored.
                                if (v.getY() > scaleHeight(270)) {
                                    v.setX(saveXPosition);
                                    v.setY(saveYPosition);
                                    for (int j = 0; j < countPlayerCards(0); j++) {
                                        playerCardViews[0][j].setX(scaleWidth(123));
                                        playerCardViews[0][j].setY(narrowScreen ? scaleHeight(400 - screenPadding) : scaleHeight(400));
                                    }
                                    v.setRotation(saveAngle);
                                    for (int m = 0; m < countPlayerCards(0); m++) {
                                        playerCardViews[0][m].bringToFront();
                                    }
                                    jayezeButton.bringToFront();
                                    break;
                                } else {
                                    // Otherwise the card returns to its slot before the checks, so
                                    // any later move starts from the hand.
                                    v.setX(saveXPosition);
                                    v.setY(saveYPosition);
                                    v.setRotation(saveAngle);
                                }
                                if (cardDragged || !canPlay || turnPlayer != 0) {
                                    break;
                                }
                                // During a seven stack only a 7 may be played unless the deck is
                                // empty; the message shows the penalty, 4 cards for sevenStreak 2.
                                if (sevenStreak > 0 && (cardCodes[v.getId() % deckSize] % 100 != 7) && countDeckCards() > 0) {
                                    gameLayout.removeView(messageButton);
                                    gameLayout.addView(messageButton);
                                    messageButton.setText("شما باید یک 7 لو بندازید یا\n" + Integer.toString(sevenStreak * 2) + " کارت از زمین بردارید !!!");
                                    messageTimer.start();
                                    for (int j = 0; j < countPlayerCards(0); j++) {
                                        playerCardViews[0][j].setX(scaleWidth(123));
                                        playerCardViews[0][j].setY(narrowScreen ? scaleHeight(400 - screenPadding) : scaleHeight(400));
                                    }
                                    v.setRotation(saveAngle);
                                    for (int j = 0; j < countPlayerCards(0); j++) {
                                        playerCardViews[0][j].bringToFront();
                                    }
                                    jayezeButton.bringToFront();
                                    break;
                                } else if (isCardPlayable(cardCodes[v.getId() % deckSize])) {
                                    // A fitting card is played by its id.
                                    playCardFromHand(0, v.getId());
                                    break;
                                }
                                // Any other card is refused and the hand is redrawn as after a
                                // cancel.
                                gameLayout.removeView(messageButton);
                                gameLayout.addView(messageButton);
                                messageButton.setText("کارت غیر مجاز !!!");
                                messageTimer.start();
                                for (int j = 0; j < countPlayerCards(0); j++) {
                                    playerCardViews[0][j].setX(scaleWidth(123));
                                    playerCardViews[0][j].setY(narrowScreen ? scaleHeight(400 - screenPadding) : scaleHeight(400));
                                }
                                v.setRotation(saveAngle);
                                for (int j = 0; j < countPlayerCards(0); j++) {
                                    playerCardViews[0][j].bringToFront();
                                }
                                jayezeButton.bringToFront();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                v.setRotation(0);
                                PointF pt = new PointF(e.getX() - drag.x, e.getY() - drag.y);
                                v.setX((int) (elementOffset.x + pt.x));
                                v.setY((int) (elementOffset.y + pt.y));
                                elementOffset = new PointF(v.getX(), v.getY());
                                break;
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Converts design units to pixels: the density terms cancel, leaving input * widthPixels /
     * (160 * conf). In portrait conf is 2, so 320 units span the width: on 1080 pixels, 123
     * becomes 123 * 1080 / 320 = 415.
     */
    private int scaleWidth(float input) {
        float conf = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            conf = 2;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            conf = 3.3334f;
        }
        return Math.round(input * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT
                * ((float) getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi) / conf);
    }

    /**
     * Same as scaleWidth on heightPixels, with conf 3.3334 in portrait, so about 533 units span
     * the height: on 1920 pixels, 216 becomes 216 * 1920 / 533.344, rounded to 778.
     */
    private int scaleHeight(final float input) {
        float conf = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            conf = 3.3334f;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            conf = 2;
        }
        return Math.round(input * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT
                * ((float) getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().densityDpi) / conf);
    }

    /**
     * Face drawable for card id k; k % 52 maps the second deck's ids 52 to 103 onto the same
     * faces.
     */
    private int cardDrawableId(int k) {
        int j = k % 52;
        return activeCardIds[j];
    }

    /**
     * Reads back the keys written by saveGameState onto the views that resetDeck just created, so
     * it must run after resetDeck; missing card keys give -1 (empty) and a missing hokm gives 0.
     * The saved seat and deck counts are only loaded here and compared by onCreate afterwards.
     */
    private void restoreGameState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        for (int j = 0; j < deckCount * 52; j++) {
            // Deck and trick slots use keys "card" and "grandCard" plus the slot number.
            deckViews[j].setId(prefs.getInt("card" + Integer.toString(j), -1));
            trickViews[j].setId(prefs.getInt("grandCard" + Integer.toString(j), -1));
        }
        for (int j = 0; j < playerCount; j++) {
            for (int k = 0; k < 52; k++) {
                // Hand keys join seat and slot, as "playerCard_" plus seat, '_' and slot.
                playerCardViews[j][k].setId(prefs.getInt("playerCard_" + Integer.toString(j) + '_' + Integer.toString(k), -1));
            }
        }
        for (int j = 0; j < 6; j++) {
            jackStreaks[j] = prefs.getInt("sumJack" + Integer.toString(j), 0);
            totalScores[j] = prefs.getInt("sumPoint" + Integer.toString(j), 0);
        }
        // Cleared before reloading so rows are not doubled.
        scoreHistory.clear();
        int pointsSize = prefs.getInt("pointsSize", 0);
        for (int ptIndex = 0; ptIndex < pointsSize; ptIndex++) {
            scoreHistory.add(prefs.getString("points" + Integer.toString(ptIndex), "0"));
        }
        turnPlayer = prefs.getInt("first", 0);
        gameStage = prefs.getInt("marhale", 0);
        savedPlayerCount = prefs.getInt("tedadSave", 4);
        dealerIndex = prefs.getInt("barande", 0);
        dastNumber = prefs.getInt("dast", 0);
        dastEnded = prefs.getBoolean("endDast", false);
        clockWise = prefs.getBoolean("clockWise", false);
        cardDragged = prefs.getBoolean("plusCard", false);
        sevenStreak = prefs.getInt("haft", 0);
        savedDeckCount = prefs.getInt("seriSave", 1);
        jackPlayed = prefs.getBoolean("jack", false);
        twoPenaltyPending = prefs.getBoolean("jr", false);
        hokm = prefs.getInt("hokm", 0);
    }

    /**
     * Gives hand slot k a fresh bitmap and paints it for mode l: 0 transparent, 1 blue and 2 red,
     * both at alpha 150, recording the mode in cardColorCodes. A mode outside 0 to 2 leaves the
     * paint at its default colour and the record unchanged.
     */
    private void setCardHighlight(int k, int l) {
        Bitmap bitmap = Bitmap.createBitmap(
                scaleWidth(60),
                scaleHeight(80),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        switch (l) {
            case 0:
                paint.setColor(Color.argb(0, 255, 255, 255));
                cardColorCodes[k] = 0;
                break;
            case 1:
                paint.setColor(Color.argb(150, 0, 0, 200));
                cardColorCodes[k] = 1;
                break;
            case 2:
                paint.setColor(Color.argb(150, 200, 0, 0));
                cardColorCodes[k] = 2;
                break;
        }
        playerCardViews[0][k].setImageBitmap(bitmap);
        canvas.drawRect(0, 0, scaleWidth(75), scaleHeight(100), paint);
    }

    /**
     * Picks the first starter either at random, announced at once by showRoundStartDialog, or by
     * dealing face-up cards from a shuffled deck until an ace appears.
     */
    private void startNewGame() {
        levelTestButton.setVisibility(premiumFlag == 0 ? Button.VISIBLE : Button.GONE);
        Random rnd = new Random();
        if (!aceDecidesStarter) {
            // A seat from 0 to playerCount minus 1 both starts and deals.
            dealerIndex = turnPlayer = rnd.nextInt(playerCount);
            showRoundStartDialog();
        } else { // Deal face-up cards until an ace decides who starts
            // The ace deal is announced with a message while the cards fly.
            gameLayout.removeView(messageButton);
            gameLayout.addView(messageButton);
            messageButton.setText(" تعیین آغازگر بازی با انداختن تک ");
            messageTimer.start();

            // roundStarter is 1-based: with 4 players it is 1 to 4.
            roundStarter = rnd.nextInt(playerCount) + 1;
            resetDeck();
            // 100 random swaps of slot ids; a pair drawn equal is skipped.
            for (int ij = 0; ij < 100; ij++) {
                int a = rnd.nextInt(deckSize);
                int b = rnd.nextInt(deckSize);
                if (a != b) swapCards(-1, a, b);
            }

            // Layout all deck cards at the center
            for (int i = 0; i < deckSize; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.width = scaleWidth(75);
                params.height = scaleHeight(100);
                // Stack at (123, 216), shifting one pixel up-left per cardsPerStackPixel cards.
                params.setMargins(scaleWidth(123) - i / cardsPerStackPixel,
                        scaleHeight(216) - i / cardsPerStackPixel, 0, 0);
                deckViews[i].setLayoutParams(params);
                // Removing before adding keeps addView from getting a view that already has a
                // parent, which would throw IllegalStateException.
                gameLayout.removeView(deckViews[i]);
                gameLayout.addView(deckViews[i]);
            }

            // The first face-up card goes to seat roundStarter minus 1.
            dealNextCardAnimation(roundStarter);
        }
    }

    /**
     * Returns the first hand slot of seat p holding card id, or -1 when absent.
     */
    private int findCardIndex(int p, int id) {
        int index = -1;
        for (int k = 0; k < 52; k++) {
            if (playerCardViews[p][k].getId() == id) {
                index = k;
                break;
            }
        }
        return index;
    }

    /**
     * Gives one extra card after a 2: with more than two players the human picks the seat by
     * tapping its name; otherwise the seat with the fewest cards, other than the player, is picked
     * at once. The draw goes through drawFromDeck, which reads twoPenaltyPending before the flag
     * is cleared here, so the card always ends in the target's hand.
     */
    private void offerCardTransfer() {
        gameLayout.removeView(messageButton);
        if (turnPlayer == 0 && playerCount > 2) {
            gameLayout.addView(messageButton);
            messageButton.setText("جهت اضافه شدن یک کارت به حریف مورد نظر، روی نام حریف ضربه بزنید.");
        }
        for (int i = 1; i < playerCount; i++) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Listeners on seats 1 and up act only while the penalty is still pending on the
            // human's turn.
            playerButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twoPenaltyPending && turnPlayer == 0 && playerCount > 2) {
                        gameLayout.removeView(messageButton);
                        drawFromDeck(v.getId());
                        twoPenaltyPending = false;
                    }
                }
            });
        }
        // Strict less keeps the lowest seat on a tie: seat 1 playing with seats 0, 2 and 3 holding
        // 5, 3 and 3 cards gives the card to seat 2.
        if (turnPlayer != 0 || playerCount == 2) { // The target is chosen automatically: the player with the fewest cards
            int min = 1000;
            int ind = 0;
            for (int j = 0; j < playerCount; j++) {
                if (countPlayerCards(j) < min && j != turnPlayer) {
                    min = countPlayerCards(j);
                    ind = j;
                }
            }
            if (playerCount > 2) {
                gameLayout.addView(messageButton);
                messageButton.setText("به درخواست " + playerButtons[turnPlayer].getText().toString() + " یک کارت به " + playerButtons[ind].getText().toString() + " اضافه شد.");
                messageTimer.start();
            }
            drawFromDeck(ind);
            twoPenaltyPending = false;
        }
    }

    /**
     * Tests a card code against the trick top: a trump card or a jack always fits, any other card
     * only with the top's rank. With hokm 200 and top 305, codes 210, 405 and 411 fit and 409 does
     * not. While sevenStreak is above 0 the card must also be a 7, unless the deck is empty.
     */
    private boolean isCardPlayable(int i) {
        boolean playable = true;
        if (i / 100 * 100 != hokm) {
            int rank = i % 100;
            if (rank != cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 && rank != 11) {
                playable = false;
            }
        }
        // While sevens are stacked only a seven may be played, unless the deck is empty
        return playable && (sevenStreak <= 0 || i % 100 == 7 || countDeckCards() <= 0);
    }

    /**
     * Builds fresh views for a new deal: deck slots hold ids 0 to deckCount*52-1 in order, face
     * down, the trick and all six hands are empty, and highlights and jack streaks are zero. Each
     * old view is removed from the layout before it is replaced, so none stays on screen.
     */
    private void resetDeck() {
        // Select the appropriate card faces for the current card style
        switch (frontCardStyle) {
            case 0:
                for (int k = 0; k < deckSize; k++) {
                    activeCardIds[k] = cardIdsStyle0[k];
                }
                break;
            case 1:
                for (int k = 0; k < deckSize; k++) {
                    activeCardIds[k] = cardIdsStyle1[k];
                }
                break;
            case 2:
                for (int k = 0; k < deckSize; k++) {
                    activeCardIds[k] = cardIdsStyle2[k];
                }
                break;
            case 3:
                for (int k = 0; k < deckSize; k++) {
                    activeCardIds[k] = cardIdsStyle3[k];
                }
                break;
        }

        // For each deck, reset card ImageViews and assign card back style
        for (int k = 0; k < deckCount * deckSize; k++) {
            gameLayout.removeView(deckViews[k]);
            deckViews[k] = new ImageView(this);
            deckViews[k].setId(k);
            deckViews[k].setBackground(getResources().getDrawable(cardBackIds[backCardStyle]));

            gameLayout.removeView(trickViews[k]);
            trickViews[k] = new ImageView(this);
            trickViews[k].setId(-1);
        }

        // Clear all player card views
        for (int seat = 0; seat < 6; seat++) {
            for (int k = 0; k < deckSize; k++) {
                gameLayout.removeView(playerCardViews[seat][k]);
                playerCardViews[seat][k] = new ImageView(this);
                playerCardViews[seat][k].setId(-1);
            }
        }

        // Reset card color state
        for (int t = 0; t < deckSize; t++) {
            cardColorCodes[t] = 0;
        }

        // Reset Jack streaks for all 6 players
        for (int k = 0; k < 6; k++) {
            jackStreaks[k] = 0;
        }

        // A new turn marker; positionTurnButton places it.
        noBatButton = new Button(this);
    }

    /**
     * Moves card id p from seat i's hand onto the trick and applies its rules. The human's card
     * moves at once; a computer card is first set at its seat's anchor face up and then slides by
     * destXP to the trick, and the move completes when that animation ends.
     */
    private void playCardFromHand(int i, int p) {
        currentPlayer = i;
        int index = findCardIndex(i, p);
        cardIndex = index;
        int destX[] = new int[6];
        int destY[] = new int[6];
        destX[0] = scaleWidth(123);
        destY[0] = scaleHeight(400);
        destX[1] = scaleWidth(245);
        destY[1] = scaleHeight(216);
        destX[2] = scaleWidth(245);
        destY[2] = scaleHeight(83);
        destX[3] = scaleWidth(123);
        destY[3] = scaleHeight(0);
        destX[4] = scaleWidth(0);
        destY[4] = scaleHeight(83);
        destX[5] = scaleWidth(0);
        destY[5] = scaleHeight(216);

        // Anchor of each spot's hand, applied to the flying card in onAnimationStart.
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(75);
        layoutParams.height = scaleHeight(100);
        layoutParams.setMargins(
                destX[playerOrder[i]],
                destY[playerOrder[i]],
                0,
                0);

        // Offsets from each anchor to the trick: spot 3 at (123, 0) plus (45, 216) lands at (168,
        // 216), the trick origin.
        float destXP[] = new float[6];
        float destYP[] = new float[6];
        destXP[0] = scaleWidth(45);
        destYP[0] = -scaleHeight(200);
        destXP[1] = -scaleWidth(91);
        destYP[1] = 0;
        destXP[2] = -scaleWidth(81);
        destYP[2] = scaleHeight(140);
        destXP[3] = scaleWidth(45);
        destYP[3] = scaleHeight(216);
        destXP[4] = scaleWidth(183);
        destYP[4] = scaleHeight(140);
        destXP[5] = scaleWidth(193);
        destYP[5] = 0;
        // Locks the human's hand until the card has landed.
        canPlay = false;

        if (dealMode >= 3 && i == 0) {
            // The human's card moves straight to the trick
            jayezeButton.setVisibility(View.GONE);
            trickViews[countTrickCards()].setId(playerCardViews[i][index].getId());
            trickViews[countTrickCards()].setBackground(getResources().getDrawable(cardDrawableId(playerCardViews[i][index].getId())));
            playerCardViews[i][index].setId(-1);
            arrangeTrickCards();
            // arrangePlayerHand with 0 compacts the hand around the emptied slot and redraws it.
            arrangePlayerHand(currentPlayer, 0);
            updateTrumpIndicator();
            applyCardRules();
            // A jack or 2 waits for the suit chooser or the transfer, which restart the timer.
            if (!jackPlayed && !twoPenaltyPending) {
                startTurnTimer();
            }
        } else {
            playSound(2);
            moveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destXP[playerOrder[i]], Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destYP[playerOrder[i]]);
            moveAnimation.setDuration(timerDelay / 2);
            moveAnimation.setInterpolator(new AccelerateInterpolator());
            playerCardViews[i][index].startAnimation(moveAnimation);
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                    playerCardViews[currentPlayer][cardIndex].setLayoutParams(layoutParams);
                    playerCardViews[currentPlayer][cardIndex].setBackground(getResources().getDrawable(
                            cardDrawableId(playerCardViews[currentPlayer][cardIndex].getId())));
                    playerCardViews[currentPlayer][cardIndex].setRotation(0);
                    playerCardViews[currentPlayer][cardIndex].bringToFront();
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    trickViews[countTrickCards()].setId(playerCardViews[currentPlayer][cardIndex].getId());
                    trickViews[countTrickCards()].setBackground(getResources().getDrawable(
                            cardDrawableId(playerCardViews[currentPlayer][cardIndex].getId())));
                    playerCardViews[currentPlayer][cardIndex].setId(-1);
                    arrangePlayerHand(currentPlayer, 0);
                    arrangeTrickCards();
                    updateTrumpIndicator();
                    // canPlay is set before applyCardRules, which may set it again for an 8 or an
                    // ace.
                    canPlay = true;
                    applyCardRules();
                    // For a computer jack, showSuitChooser picks the suit at once, so the timer
                    // starts; for a 2 the transfer draw restarts it itself.
                    if (!twoPenaltyPending) {
                        startTurnTimer();
                    }
                }
            });
        }


    }

    // Shifts each character forward by a per-position amount
    private String shiftCharsForward(String text) {
        String result = "";
        // per-character shift key (placeholder values)
        int[] a = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int len = text.length();
        for (int i = 0; i < len; i++) {
            result = result + Character.toString((char) (text.charAt(i) + a[i]));
        }
        return result;
    }

    /**
     * Returns the id of the card seat p will play, or -1 to draw. Level one (premiumFlag 0) obeys
     * a seven stack, then tries one random card, and only with six or more cards falls through to
     * level two; level two plays a 7 in a stack, else a trump, else a same-rank card, else any
     * fitting card.
     */
    private int chooseComputerCard(int p) {
        if (premiumFlag == 0) {
            // Level one: try a single random card of the hand
            if (sevenStreak > 0) {
                // Any 7 fits a seven stack, since the top then is a 7.
                for (int m = 0; m < countPlayerCards(p); m++)
                    if (cardCodes[playerCardViews[p][m].getId() % deckSize] % 100 == 7) {
                        return playerCardViews[p][m].getId();
                    }
                return -1;
            }
            // One random slot; with fewer than six cards the seat draws when that card does not
            // fit.
            int d = new Random().nextInt(countPlayerCards(p));
            if (isCardPlayable(cardCodes[playerCardViews[p][d].getId() % deckSize]))
                return playerCardViews[p][d].getId();
            // Larger hands fall through to the level two search
            if (countPlayerCards(p) < 6) {
                return -1;
            }
        } else if (premiumFlag != 1) {
            return -1;
        }

        // Level two
        if (sevenStreak > 0) {
            for (int m = 0; m < countPlayerCards(p); m++)
                if (cardCodes[playerCardViews[p][m].getId() % deckSize] % 100 == 7) {
                    return playerCardViews[p][m].getId();
                }
            return -1;
        }
        // Prefer a card of the trump suit
        for (int m = 0; m < countPlayerCards(p); m++)
            if ((cardCodes[playerCardViews[p][m].getId() % deckSize] / 100 * 100) == hokm) {
                return playerCardViews[p][m].getId();
            }
        // Else a trump card or one matching the rank on the trick
        for (int m = 0; m < countPlayerCards(p); m++) {
            // Trump cards were taken by the loop before, so only a rank match can succeed here.
            int value = cardCodes[playerCardViews[p][m].getId() % deckSize];
            if (value / 100 * 100 == hokm ||
                    value % 100 == cardCodes[trickViews[countTrickCards() - 1].getId() % deckSize] % 100) {
                return playerCardViews[p][m].getId();
            }
        }
        // Otherwise, play any legal card
        for (int m = 0; m < countPlayerCards(p); m++) {
            // Only jacks can still fit here, since trumps and rank matches returned above.
            if (isCardPlayable(cardCodes[playerCardViews[p][m].getId() % deckSize])) {
                return playerCardViews[p][m].getId();
            }
        }
        return -1;
    }

    // Inverse of shiftCharsForward
    private String shiftCharsBack(String text) {
        String result = "";
        // per-character shift key (placeholder values)
        int[] a = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int len = text.length();
        for (int i = 0; i < len; i++) {
            result = result + Character.toString((char) (text.charAt(i) - a[i]));
        }
        return result;
    }

    /**
     * Does nothing while effects are off; otherwise each call creates a new MediaPlayer for the
     * chosen sound and releases it when playback completes, so several sounds can overlap.
     */
    private void playSound(int i) {
        if (!effectsOn) return;

        // Pick the sound for the event; unknown events replay the last one
        switch (i) {
            // Events 1 and 3 share a sound.
            case 0:
                resID = R.raw.shuffling1;
                break;
            case 1:
                resID = R.raw.topoint;
                break;
            case 2:
                resID = R.raw.togrand;
                break;
            case 3:
                resID = R.raw.topoint;
                break;
            case 4:
                resID = R.raw.ding;
                break;
            case 5:
                resID = R.raw.dast;
                break;
            case 6:
                resID = R.raw.lost;
                break;
            case 7:
                resID = R.raw.youwin;
                break;
            case 8:
                resID = R.raw.notification;
                break;
            case 9:
                resID = R.raw.ding1;
                break;
            case 10:
                resID = R.raw.punch;
                break;
        }

        // The player plays at the shared volume field.
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), resID);
        mp.setVolume(volume, volume);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
            }
        });
    }

    /**
     * Writes the whole game to the default SharedPreferences under fixed keys that
     * restoreGameState reads back. Nothing is saved before the first deal (gameStage 0), so
     * "newGame" then keeps its earlier value.
     */
    private void saveGameState() {
        if (gameStage == 0) {
            return;
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // false tells the next launch that a game can be continued.
        edit.putBoolean("newGame", false);
        int totalCards = deckCount * 52;
        for (int k = 0; k < totalCards; k++) {
            edit.putInt("card" + Integer.toString(k), deckViews[k].getId());
            edit.putInt("grandCard" + Integer.toString(k), trickViews[k].getId());
        }
        // Hand slots are stored only for seats below playerCount; the seat count is stored too, so
        // a changed setting blocks resuming.
        for (int j = 0; j < playerCount; j++) {
            for (int k = 0; k < 52; k++) {
                edit.putInt("playerCard_" + Integer.toString(j) + '_' + Integer.toString(k),
                        playerCardViews[j][k].getId());
            }
        }
        for (int j = 0; j < 6; j++) {
            edit.putInt("sumJack" + Integer.toString(j), jackStreaks[j]);
            edit.putInt("sumPoint" + Integer.toString(j), totalScores[j]);
        }
        edit.putInt("pointsSize", scoreHistory.size());
        for (int index = 0; index < scoreHistory.size(); index++) {
            edit.putString("points" + Integer.toString(index), scoreHistory.get(index));
        }
        edit.putInt("first", turnPlayer);
        edit.putInt("marhale", gameStage);
        edit.putInt("barande", dealerIndex);
        edit.putInt("tedadSave", playerCount);
        edit.putInt("dast", dastNumber);
        edit.putBoolean("endDast", dastEnded);
        edit.putBoolean("clockWise", clockWise);
        edit.putBoolean("plusCard", cardDragged);
        edit.putInt("haft", sevenStreak);
        edit.putInt("seriSave", deckCount);
        edit.putBoolean("jack", jackPlayed);
        edit.putBoolean("jr", twoPenaltyPending);
        edit.putInt("hokm", hokm);
        // commit writes synchronously, before the activity finishes.
        edit.commit();
    }

    // Shuffles the trick cards (except the top one) back into the deck
    private boolean recycleTrickCards() {
        if (countTrickCards() <= 1) {
            return false;
        }
        gameLayout.removeView(messageButton);
        gameLayout.addView(messageButton);
        messageButton.setText("بور زدن کارتهای زمین ...");
        playSound(0);
        messageTimer.start();
        for (int k = 0; k < deckCount * 52; k++) {
            deckViews[k] = new ImageView(this);
            deckViews[k].setId(-1);
            deckViews[k].setBackground(getResources().getDrawable(cardBackIds[backCardStyle]));
        }
        // countTrickCards() stays the same through this loop, since the trick is changed only
        // afterwards.
        for (int trickIndex = 0; trickIndex < countTrickCards() - 1; trickIndex++) {
            deckViews[trickIndex].setId(trickViews[trickIndex].getId());
        }
        int n = countDeckCards();
        Random rand = new Random();
        for (int ij = 0; ij < deckCount * 100; ij++) {
            int a = rand.nextInt(n);
            int b = rand.nextInt(n);
            if (a != b) swapCards(-1, a, b);
        }
        for (int i = 0; i < countDeckCards(); i++) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = scaleWidth(75);
            layoutParams.height = scaleHeight(100);
            // The refilled deck sits at (78, 216), the play position.
            layoutParams.setMargins(scaleWidth(78) - i / cardsPerStackPixel,
                    scaleHeight(216) - i / cardsPerStackPixel, 0, 0);
            deckViews[i].setLayoutParams(layoutParams);
            gameLayout.removeView(deckViews[i]);
            gameLayout.addView(deckViews[i]);
        }
        trickViews[0].setId(trickViews[countTrickCards() - 1].getId());
        for (int k = 1; k < deckCount * 52; k++) {
            trickViews[k].setId(-1);
            gameLayout.removeView(trickViews[k]);
        }
        arrangeTrickCards();
        // The top deck view is new, so its touch handler must be set again.
        bindTopCardTouch();
        return true;
    }

    /**
     * After timerDelay ms advanceTurn runs; starting this timer is how turns move on.
     */
    private void startTurnTimer() {
        turnTimer.start();
    }

    /**
     * Runs when the turn timer ends: ends the round if a hand emptied, else steps turnPlayer in
     * the play direction and either stops for the human, plays a computer card through
     * playCardFromHand, or draws with drawFromDeck. The loop repeats only for a computer that has
     * no card after its own 8 and declines the bonus turn.
     */
    private void advanceTurn() {
        if (dastEnded) {
            showEndOfRound();
            return;
        }

        // Stops a pending timer so this turn is not advanced twice.
        if (turnTimer != null) {
            turnTimer.cancel();
        }

        if (countDeckCards() < 1) {
            recycleTrickCards();
        }

        while (true) {
            // Move to next player based on rotation
            if (clockWise) {
                turnPlayer -= 1;
                if (turnPlayer < 0) turnPlayer = playerCount - 1;
            } else {
                turnPlayer += 1;
                if (turnPlayer >= playerCount) turnPlayer = 0;
            }

            // The marker moves first, so it follows a skipped seat as well.
            positionTurnButton(turnPlayer);

            // If it's the human, the deck is empty and there is no legal card, the turn is lost
            if (turnPlayer == 0 && countDeckCards() < 1 && chooseComputerCard(turnPlayer) == -1) {
                // Reached when the deck is empty and chooseComputerCard finds no card for seat 0:
                // the seven stack is dropped and the human's turn is skipped one more seat.
                sevenStreak = 0;
                gameLayout.removeView(messageButton);
                gameLayout.addView(messageButton);
                messageButton.setText("به دلیل نداشتن کارت مجاز\nنوبت " + playerNames[turnPlayer] + " سوخت !!!");
                messageTimer.start();

                if (clockWise) {
                    turnPlayer -= 1;
                    if (turnPlayer < 0) turnPlayer = playerCount - 1;
                } else {
                    turnPlayer += 1;
                    if (turnPlayer >= playerCount) turnPlayer = 0;
                }
                positionTurnButton(turnPlayer);
            }

            // For human, stop and allow interaction
            if (turnPlayer == 0) {
                // Waits for a touch; the human's moves restart the timer.
                return;
            }

            // The level one search is random, so the same hand may play or draw on different
            // turns.
            int selectedCard = chooseComputerCard(turnPlayer);
            if (selectedCard != -1) {
                playCardFromHand(turnPlayer, selectedCard);
                return;
            }
            // A computer with no card draws, except after its own 8 while bonus turns are on: it
            // then declines and the loop moves to the next seat.
            if (!pendingAlert || !jayezeOnEight) {
                break;
            }
            // The computer gives up the bonus turn of the 8; the turn moves on
            pendingAlert = false;
            gameLayout.removeView(messageButton);
            gameLayout.addView(messageButton);
            messageButton.setText(playerButtons[turnPlayer].getText().toString() + " از جایزه 8 لو انصراف داد .");
            messageTimer.start();
        }
        drawFromDeck(turnPlayer);
    }

    /**
     * Begins play after a deal or a restore: moves the deck to the play position, turns up a first
     * trick card when the trick is empty, shows trump and direction, and steps turnPlayer once
     * against the direction so the first advanceTurn lands back on the starting seat.
     */
    private void startRound() {
        gameStage = 2;
        for (int i = 0; i < countDeckCards(); i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = scaleWidth(75);
            params.height = scaleHeight(100);
            params.setMargins(scaleWidth(78) - i / cardsPerStackPixel,
                    scaleHeight(216) - i / cardsPerStackPixel, 0, 0);
            deckViews[i].setLayoutParams(params);
            gameLayout.removeView(deckViews[i]);
            gameLayout.addView(deckViews[i]);
        }
        if (countTrickCards() == 0) {
            // Turn up the first card; special cards are swapped back into the deck
            int top = countDeckCards() - 1;
            trickViews[countTrickCards()].setId(deckViews[top].getId());
            deckViews[top].setId(-1);
            gameLayout.removeView(deckViews[top]);
            // The first card may not be an ace, jack, 10, 8, 7 or 2; such a card is swapped with a
            // random deck card until a plain one shows. n counts the deck after the first card
            // left it.
            int rank = cardCodes[trickViews[0].getId() % 52] % 100;
            int n = countDeckCards();
            Random rand = new Random();
            while (rank == 14 || rank == 11 || rank == 10 || rank == 8 || rank == 7 || rank == 2) {
                int p = rand.nextInt(n);
                int temp = deckViews[p].getId();
                deckViews[p].setId(trickViews[0].getId());
                trickViews[0].setId(temp);
                rank = cardCodes[trickViews[0].getId() % 52] % 100;
            }
        }
        pointsButton.setVisibility(Button.VISIBLE);
        arrangeTrickCards();
        updateTrumpIndicator();
        bindTopCardTouch();
        // With clockWise false and dealer 2, turnPlayer becomes 1 and advanceTurn steps to 2.
        if (clockWise) {
            turnPlayer += 1;
            if (turnPlayer >= playerCount) {
                turnPlayer = 0;
            }
        } else {
            turnPlayer -= 1;
            if (turnPlayer < 0) {
                turnPlayer = (playerCount - 1);
            }
        }
        startTurnTimer();
    }

    /**
     * Moves sevenStreak*2 cards from the deck top into seat p's hand, refilling from the trick
     * when the deck empties; if no refill is possible before the last card it stops and reports n.
     * It then clears the stack, unlocks the hand and restarts the timer. With sevenStreak 2, four
     * cards are taken.
     */
    private void drawPenaltyCards(int p, int n) {
        for (int i = 0; i < sevenStreak * 2; i++) {
            playerCardViews[p][countPlayerCards(p)].setId(deckViews[countDeckCards() - 1].getId());
            int top = countDeckCards() - 1;
            deckViews[top].setId(-1);
            gameLayout.removeView(deckViews[top]);
            if (countDeckCards() < 1 && (i != sevenStreak * 2 - 1) && !recycleTrickCards()) {
                gameLayout.removeView(messageButton);
                gameLayout.addView(messageButton);
                messageButton.setText("به دلیل اتمام کارتها امکان افزودن بیش از " + Integer.toString(n) + " کارت وجود ندارد!!!");
                messageTimer.start();
                break;
            }
        }
        sortPlayerHand(p);
        arrangePlayerHand(p, countPlayerCards(p));
        sevenStreak = 0;
        canPlay = true;
        bindTopCardTouch();
        startTurnTimer();
    }

    /**
     * Lays out the first n hand slots of seat p as a fan at its screen spot; n 0 first compacts
     * the hand to the front and counts it. Human cards are face up and others show the back, at
     * half size for computer seats when more than four play.
     */
    private void arrangePlayerHand(int p, int n) {
        // Compress player's hand by filling empty slots
        if (n == 0) {
            // Each empty slot takes the next filled slot after it; n counts the slots left filled,
            // since slots past the last card jump to outer and skip n++.
            outer:
            for (int i = 0; i < 52; i++) {
                if (playerCardViews[p][i].getId() == -1) {
                    for (int j = i; ; j++) {
                        if (j >= 52) {
                            continue outer;
                        }
                        if (playerCardViews[p][j].getId() != -1) {
                            playerCardViews[p][i].setId(playerCardViews[p][j].getId());
                            playerCardViews[p][j].setId(-1);
                            break;
                        }
                    }
                }
                n++;
            }
        }
        // Remove any empty views from the board
        for (int i = 0; i < 52; i++) {
            if (playerCardViews[p][i].getId() == -1) {
                gameLayout.removeView(playerCardViews[p][i]);
            }
        }
        // An empty hand leaves nothing to draw.
        if (n == 0) return;

        // Define positions for human and CPU layouts
        int destX[] = new int[6];
        // Hand anchors per screen spot in design units, scaled when applied; several move when
        // more than four play.
        int destY[] = new int[6];
        destX[0] = 123;
        destX[1] = playerCount < 5 ? 430 : 400;
        destX[2] = 400;
        destX[3] = playerCount >= 5 ? 142 : 123;
        destX[4] = -120;
        destX[5] = playerCount < 5 ? -185 : -120;
        destY[0] = narrowScreen ? 400 - screenPadding : 400;
        destY[1] = playerCount < 5 ? 70 : 120;
        destY[2] = -60;
        destY[3] = playerCount < 5 ? (narrowScreen ? -60 : -45) : (narrowScreen ? -15 : -10);
        destY[4] = -65;
        destY[5] = playerCount >= 5 ? 120 : 70;

        // Card rotations based on number of cards
        int origin[] = new int[6];
        // First card angle. For the human, fewer than 7 cards spread 15 degrees apart from (n *
        // -15) / 2 + 3: n = 5 gives -37 + 3 = -34, so -34, -19, -4, 11 and 26. From 7 cards the
        // step is 90 / n, so n = 10 starts at -42 with step 9; other spots step 40 / n.
        origin[0] = n == 1 ? 0 : (n < 7 ? n * -15 : -90 / n * n) / 2 + 3;
        origin[1] = n == 1 ? -90 : -90 - 40 / n * n / 2 + 5;
        origin[2] = n == 1 ? -90 : -90 - 40 / n * n / 2 + 5;
        origin[3] = n == 1 ? 0 : -40 / n * n / 2 + 5;
        origin[4] = n == 1 ? 90 : 40 / n * n / 2 + 60 - 5;
        origin[5] = n == 1 ? 90 : 40 / n * n / 2 + 60 - 5;

        // Pivots
        int pivotX[] = new int[6];
        int pivotY[] = new int[6];
        pivotX[0] = 37;
        pivotX[1] = playerCount < 5 ? 37 : 18;
        pivotX[2] = 18;
        pivotX[3] = playerCount < 5 ? 37 : 18;
        pivotX[4] = 18;
        pivotX[5] = playerCount < 5 ? 37 : 18;
        pivotY[0] = 200;
        pivotY[1] = playerCount < 5 ? 200 : 150;
        pivotY[2] = 150;
        pivotY[3] = playerCount < 5 ? -145 : -100;
        pivotY[4] = 150;
        pivotY[5] = playerCount < 5 ? 200 : 150;

        int rotation = origin[playerOrder[p]];
        for (int k = 0; k < n; k++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = scaleWidth(p > 0 && playerCount > 4 ? 37 : 75);
            params.height = scaleHeight(p > 0 && playerCount > 4 ? 50 : 100);
            params.setMargins(
                    scaleWidth(destX[playerOrder[p]]),
                    scaleHeight(destY[playerOrder[p]]),
                    0, 0);
            // Each card turns about a pivot far above or below itself, so equal margins still give
            // a fan.
            playerCardViews[p][k].setPivotX(scaleWidth(pivotX[playerOrder[p]]));
            playerCardViews[p][k].setPivotY(scaleHeight(pivotY[playerOrder[p]]));
            playerCardViews[p][k].setRotation(rotation);
            playerCardViews[p][k].setLayoutParams(params);
            gameLayout.removeView(playerCardViews[p][k]);
            gameLayout.addView(playerCardViews[p][k]);
            if (p == 0) {
                playerCardViews[p][k].setBackground(getResources().getDrawable(
                        cardDrawableId(playerCardViews[p][k].getId())));
            } else {
                playerCardViews[p][k].setBackground(getResources().getDrawable(
                        cardBackIds[backCardStyle]));
            }
            rotation += p == 0 ? (n < 7 ? 15 : 90 / n) : 40 / n;

        }
        // Name, turn marker and 8 bonus button go back above the cards.
        playerButtons[p].bringToFront();
        noBatButton.bringToFront();
        jayezeButton.bringToFront();
    }

    /**
     * Announces turnPlayer as starter and records it as dealerIndex; the button and cancelling
     * both start the deal, so the game always goes on.
     */
    private void showRoundStartDialog() {
        playSound(9);
        dealerIndex = turnPlayer;
        String message = "آغازگر بازی :" + playerNames[turnPlayer];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("شروع", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startNewDeal();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startNewDeal();
                    }
                })
                .setIcon(R.drawable.info);
        AlertDialog dialog = builder.create();
        dialog.setTitle("تعیین آغازگر بازی");
        dialog.show();
    }

    /**
     * Re-stacks the trick at (168, 216), shifted one pixel up-left per cardsPerStackPixel cards;
     * only the top two faces are drawn and lower cards get a plain frame. With 5 cards, slots 3
     * and 4 show faces.
     */
    private void arrangeTrickCards() {
        for (int i = 0; i < countTrickCards(); i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = scaleWidth(75);
            params.height = scaleHeight(100);
            params.setMargins(scaleWidth(168) - i / cardsPerStackPixel,
                    scaleHeight(216) - i / cardsPerStackPixel, 0, 0);
            trickViews[i].setLayoutParams(params);
            gameLayout.removeView(trickViews[i]);
            gameLayout.addView(trickViews[i]);
            // Only the top two cards show their faces
            if (i > countTrickCards() - 3) {
                trickViews[i].setBackground(getResources().getDrawable(cardDrawableId(trickViews[i].getId())));
            } else {
                trickViews[i].setBackground(getResources().getDrawable(R.drawable.frame0));
            }
        }
    }

    /**
     * Sets trump from the trick top and redraws the trump icon and, above two players, the
     * direction icon; it does nothing while dealing (gameStage 1).
     */
    private void updateTrumpIndicator() {
        if (gameStage == 1) return;

        // A jack keeps the chosen trump; otherwise the top card's suit becomes trump
        if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 != 11 || hokm == -1) {
            // A jack keeps the suit chosen for it unless no trump is set yet; any other card makes
            // its own suit trump, so top 207 gives hokm 200.
            hokm = (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] / 100) * 100;
        }

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(50);
        layoutParams.height = scaleHeight(50);
        layoutParams.setMargins(
                scaleWidth(135),
                scaleHeight(100),
                0,
                0);

        // Remove previous and add trump icon image
        gameLayout.removeView(trumpIcon);
        trumpIcon = new ImageView(this);
        trumpIcon.setLayoutParams(layoutParams);
        gameLayout.addView(trumpIcon);
        // hokm must be 100 to 400 here.
        trumpIcon.setBackground(getResources().getDrawable(suitIconIds[(hokm / 100) - 1]));

        // For games with more than 2 players a 10 reverses the direction
        if (playerCount > 2) {
            // Each call with a 10 on top flips the direction, so it must run once per card
            // reaching the trick.
            if (cardCodes[trickViews[countTrickCards() - 1].getId() % 52] % 100 == 10) {
                clockWise = !clockWise;
            }
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = scaleWidth(110);
            layoutParams.height = scaleHeight(110);
            layoutParams.setMargins(
                    scaleWidth(105),
                    scaleHeight(65),
                    0,
                    0);
            gameLayout.removeView(rotateIcon);
            rotateIcon = new ImageView(this);
            rotateIcon.setLayoutParams(layoutParams);
            gameLayout.addView(rotateIcon);
            rotateIcon.setBackground(getResources().getDrawable(
                    clockWise ? R.drawable.rotatecw : R.drawable.rotateccw));
        }
    }

    /**
     * Replaces the turn marker at seat p's screen spot and keeps the 8 bonus button above it.
     */
    private void positionTurnButton(int p) {
        int destX[] = new int[6];
        int destY[] = new int[6];
        destX[0] = scaleWidth(145);
        destY[0] = scaleHeight(narrowScreen ? 473 - screenPadding : 473);
        destX[1] = scaleWidth(260);
        destY[1] = scaleHeight(250);
        destX[2] = scaleWidth(260);
        destY[2] = scaleHeight(60);
        destX[3] = scaleWidth(145);
        destY[3] = scaleHeight(30);
        destX[4] = scaleWidth(30);
        destY[4] = scaleHeight(60);
        destX[5] = scaleWidth(30);
        destY[5] = scaleHeight(250);
        gameLayout.removeView(noBatButton);
        noBatButton = new Button(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = scaleWidth(30);
        params.height = scaleHeight(30);
        params.setMargins(
                destX[playerOrder[p]],
                destY[playerOrder[p]],
                0, 0);
        noBatButton.setLayoutParams(params);
        gameLayout.addView(noBatButton);
        noBatButton.setBackground(getResources().getDrawable(R.drawable.nobat));
        jayezeButton.bringToFront();
    }

    /**
     * Clears the table, lines up each seat's name and remaining cards in columns, and totals each
     * hand: 2 to 10 at face value, jack 20, queen and king at their settings, ace 11. The seat
     * with no cards becomes the next dealer, and its jack streak plus one multiplies every score.
     * The OK button opens the scoreboard in mode 1.
     */
    private void showEndOfRound() {
        int trickCardCount, deckCardCount;
        // Game controls hide during the score display; showScoreboard's close shows them again.
        musicToggleButton.setVisibility(Button.GONE);
        pointsButton.setVisibility(Button.GONE);
        effectToggleButton.setVisibility(Button.GONE);
        newGameButton.setVisibility(Button.GONE);
        if (turnPlayer == 0) turnPlayer = 1;
        trickCardCount = countTrickCards();
        deckCardCount = countDeckCards();
        for (int i = 0; i < trickCardCount; i++) {
            gameLayout.removeView(trickViews[i]);
        }
        for (int j = 0; j < deckCardCount; j++) {
            gameLayout.removeView(deckViews[j]);
        }
        gameLayout.removeView(trumpIcon);
        gameLayout.removeView(rotateIcon);
        for (int p = 0; p < 6; p++) {
            gameLayout.removeView(playerButtons[p]);
            playerButtons[p] = new Button(this);
            playerButtons[p].setId(p);
        }
        for (int p = 0; p < playerCount; p++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = playerCount > 4 ? scaleWidth(50) : scaleWidth(75);
            params.height = scaleHeight(60);
            // Columns sit 320 / playerCount units apart: 80 with 4 players.
            params.setMargins(scaleWidth(320 / playerCount) * p,
                    scaleHeight(5),
                    0,
                    0);
            playerButtons[p].setLayoutParams(params);
            gameLayout.removeView(playerButtons[p]);
            gameLayout.addView(playerButtons[p]);
            playerButtons[p].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            playerButtons[p].setTextSize(scaleText(8));
            playerButtons[p].setTextColor(Color.YELLOW);
            playerButtons[p].setBackground(getResources().getDrawable(R.drawable.frame1));
            playerButtons[p].setText(playerNames[p] + "\n\n(" + Integer.toString(p) + ")");
            playerButtons[p].setPivotX(0);
            playerButtons[p].setPivotY(0);
            playerButtons[p].setRotation(0);
            // The seat that went out gets the turn marker and deals next.
            if (countPlayerCards(p) == 0) {
                noBatButton.setLayoutParams(params);
                dealerIndex = p;
            }
            // Reset before this seat's cards are added.
            roundScores[p] = 0;

            // Show the remaining cards and add up their points
            for (int k = 0; k < 52; k++) {
                if (playerCardViews[p][k].getId() != -1) {
                    gameLayout.removeView(playerCardViews[p][k]);
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = playerCount > 4 ? scaleWidth(50) : scaleWidth(75);
                    layoutParams.height = playerCount > 4 ? scaleHeight(67) : scaleHeight(100);
                    // Cards stack downward under the name, 30 units apart, or 20 with more than
                    // four players.
                    layoutParams.setMargins(scaleWidth(320 / playerCount) * p,
                            scaleWidth(65) + (playerCount > 4 ? scaleHeight(20) : scaleHeight(30)) * k,
                            0,
                            0);
                    playerCardViews[p][k].setLayoutParams(layoutParams);
                    gameLayout.addView(playerCardViews[p][k]);
                    playerCardViews[p][k].setPivotX(0);
                    playerCardViews[p][k].setPivotY(0);
                    playerCardViews[p][k].setRotation(0);
                    playerCardViews[p][k].setBackground(getResources().getDrawable(cardDrawableId(playerCardViews[p][k].getId())));
                    int code = cardCodes[playerCardViews[p][k].getId() % deckSize];
                    switch (code % 100) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            roundScores[p] += code % 100;
                            break;
                        case 11:
                            roundScores[p] += 20;
                            break;
                        case 12:
                            roundScores[p] += queenScore;
                            break;
                        case 13:
                            roundScores[p] += kingScore;
                            break;
                        case 14:
                            roundScores[p] += 11;
                            break;
                    }
                }
            }
        }
        for (int p = 0; p < playerCount; p++) {
            // If the seat that went out played 2 jacks in a row (streak 2), a hand of a jack and a
            // 5, 25 points, counts 75.
            roundScores[p] *= jackStreaks[dealerIndex] + 1;
            playerButtons[p].setText(playerNames[p] + "\n\n( " + Integer.toString(roundScores[p]) + " )");
            // keepScores is true only for a restored round that was already scored.
            if (!keepScores) {
                scoreHistory.add(Integer.toString(roundScores[p]));
                totalScores[p] += roundScores[p];
            }
        }
        if (!keepScores) {
            scoreHistory.add(Integer.toString(dastNumber));
        }
        keepScores = false;
        gameLayout.removeView(okButton);
        okButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(100);
        layoutParams.height = scaleHeight(60);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okButton.setLayoutParams(layoutParams);
        gameLayout.addView(okButton);
        okButton.setTextSize(scaleText(30));
        okButton.setBackground(getResources().getDrawable(R.drawable.frame1));
        okButton.setTypeface(irianFont);
        okButton.setTextColor(Color.WHITE);
        okButton.setText(" خُب ");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameLayout.removeView(okButton);
                showScoreboard(1);
            }
        });

    }

    /**
     * Fills the name, score and total grids and adds a close button. Mode 1 follows a scored round
     * and starts the next deal on close; mode 0 comes from the points button and only returns to
     * play. When the highest total reaches pointLimit, closing names the lowest totals as winners
     * and ends the activity.
     */
    private void showScoreboard(int mode) {
        summaryLabels.clear();
        maxScore = 0;
        minScore = 1000000;
        for (int i = 0; i < playerCount; i++) {
            summaryLabels.add(Integer.toString(totalScores[i]));
            if (totalScores[i] > maxScore)
                maxScore = totalScores[i];
            // Strict less keeps winnerIndex on the first seat with the lowest total.
            if (totalScores[i] < minScore) {
                minScore = totalScores[i];
                winnerIndex = i;
            }
        }
        // This label closes the totals row; the next row is pointLimit, playerCount minus 1 blanks
        // and a label, so each row has playerCount plus 1 cells.
        summaryLabels.add("جمع");
        summaryLabels.add(Integer.toString(pointLimit));
        for (int i = 0; i < playerCount - 1; i++) {
            summaryLabels.add(" ");
        }
        summaryLabels.add("امتیاز نهایی :");
        gameEndMode = mode;
        gameLayout.removeView(nameGrid);
        gameLayout.addView(nameGrid);
        // Text shrinks as seats increase, from 22 for two players to 10 for six.
        class NameAdapter extends ArrayAdapter {
            public NameAdapter(Context context, int resource, List objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(irianFont);
                switch (playerCount) {
                    case 2:
                        tv.setTextSize(22);
                        break;
                    case 3:
                        tv.setTextSize(19);
                        break;
                    case 4:
                        tv.setTextSize(16);
                        break;
                    case 5:
                        tv.setTextSize(13);
                        break;
                    case 6:
                        tv.setTextSize(10);
                        break;
                    default:
                        tv.setTextSize(0);
                }
                tv.setTextColor(Color.WHITE);
                return view;
            }
        }
        ArrayAdapter<String> nameAdapter =
                new NameAdapter(this, android.R.layout.simple_list_item_1, headerLabels);
        nameGrid.setAdapter(nameAdapter);
        gameLayout.removeView(scoreGrid);
        gameLayout.addView(scoreGrid);
        class ScoreAdapter extends ArrayAdapter {
            public ScoreAdapter(Context context, int resource, List objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(irianFont);
                Resources res = getResources();
                Drawable d = res.getDrawable(R.drawable.framegraid);
                tv.setBackground(d);
                switch (playerCount) {
                    case 2:
                        tv.setTextSize(35);
                        break;
                    case 3:
                        tv.setTextSize(30);
                        break;
                    case 4:
                        tv.setTextSize(25);
                        break;
                    case 5:
                        tv.setTextSize(20);
                        break;
                    case 6:
                        tv.setTextSize(15);
                        break;
                    default:
                        tv.setTextSize(0);
                }
                tv.setTextColor(Color.GREEN);
                return view;
            }
        }
        ArrayAdapter<String> scoreAdapter =
                new ScoreAdapter(this, android.R.layout.simple_list_item_1, scoreHistory);
        scoreGrid.setAdapter(scoreAdapter);
        // Scrolls toward the newest row.
        scoreGrid.setSelection(dastNumber * (playerCount + 1));
        gameLayout.removeView(totalGrid);
        gameLayout.addView(totalGrid);
        class TotalAdapter extends ArrayAdapter {
            public TotalAdapter(Context context, int resource, List objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(irianFont);
                int score = 0;
                // Cells from playerCount on are the label, limit and blanks; lower cells are
                // totals, so parsing them as numbers holds.
                if (position >= playerCount) {
                    tv.setTextColor(Color.WHITE);
                    switch (playerCount) {
                        case 2:
                            score = 20;
                            break;
                        case 3:
                            score = 18;
                            break;
                        case 4:
                            score = 16;
                            break;
                        case 5:
                            score = 14;
                            break;
                        case 6:
                            score = 12;
                            break;
                    }
                } else {
                    // Lowest total in green, highest non-zero total in red
                    int temp = Integer.valueOf(tv.getText().toString());
                    // The lowest total shows green and the highest red, unless that highest is 0.
                    if (temp == minScore) {
                        tv.setTextColor(Color.GREEN);
                    } else if (temp == maxScore && temp != 0) {
                        tv.setTextColor(Color.RED);
                    } else {
                        tv.setTextColor(Color.WHITE);
                    }
                    switch (playerCount) {
                        case 2:
                            score = 35;
                            break;
                        case 3:
                            score = 30;
                            break;
                        case 4:
                            score = 25;
                            break;
                        case 5:
                            score = 20;
                            break;
                        case 6:
                            score = 15;
                            break;
                    }
                }
                tv.setTextSize(score);
                return view;
            }
        }
        ArrayAdapter<String> totalAdapter =
                new TotalAdapter(this, android.R.layout.simple_list_item_1, summaryLabels);
        totalGrid.setAdapter(totalAdapter);
        gameLayout.removeView(closeButton);
        closeButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(100);
        layoutParams.height = scaleHeight(38);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(layoutParams);
        gameLayout.addView(closeButton);
        closeButton.setY(scaleHeight(480));
        closeButton.setTextSize(scaleText(15));
        closeButton.setTypeface(irianFont);
        closeButton.setTextColor(Color.YELLOW);
        closeButton.setText(" خُب ");
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameLayout.removeView(closeButton);
                // The game ends once any total reaches the limit.
                if (maxScore >= pointLimit) {
                    // The game is over: the lowest totals win
                    String winnersList = "";
                    boolean youWin = false;
                    // Every seat tied at the lowest total is listed as a winner.
                    for (int i = 0; i < playerCount; i++) {
                        if (totalScores[i] == minScore) {
                            if (!winnersList.equals("")) {
                                winnersList = winnersList + " و ";
                            }
                            winnersList = winnersList + playerNames[i];
                            if (i == 0) {
                                youWin = true;
                            }
                        }
                    }
                    if (youWin) {
                        playSound(7);
                        playSound(5);
                    } else {
                        playSound(6);
                    }
                    AlertDialog.Builder b1 = new AlertDialog.Builder(PlayActivity.this);
                    b1.setMessage("برنده بازی : " + winnersList)
                            .setPositiveButton(" خُب ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(PlayActivity.this).edit();
                                    // newGame true so a later launch offers no saved game.
                                    edit.putBoolean("newGame", true);
                                    edit.commit();
                                    finish();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(PlayActivity.this).edit();
                                    edit.putBoolean("newGame", true);
                                    edit.commit();
                                    finish();
                                }
                            })

                            .setIcon(winnerIndex == 0 ? R.drawable.ok : R.drawable.sorry);
                    AlertDialog a1 = b1.create();
                    a1.setTitle("پایان بازی");
                    a1.show();
                } else {
                    gameLayout.removeView(scoreGrid);
                    gameLayout.removeView(nameGrid);
                    gameLayout.removeView(totalGrid);
                    newGameButton.setVisibility(Button.VISIBLE);
                    musicToggleButton.setVisibility(Button.VISIBLE);
                    effectToggleButton.setVisibility(Button.VISIBLE);
                    // Mode 1 starts the next deal at once; mode 0 goes back to the round and shows
                    // the points button again.
                    if (gameEndMode == 1) {
                        startNewDeal();
                    } else {
                        pointsButton.setVisibility(Button.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Moves filled slots to the front, then orders the hand by cardScore, highest first, by
     * swapping ids. With queenScore 3, codes 305, 411 and 312 weigh 305, 320 and 303.5, giving
     * 411, 305, 312.
     */
    private void sortPlayerHand(int p) {
        // remove empty cards
        for (int j = 0; j < 51; j++) {
            // Each empty slot swaps with every later filled slot, so it ends filled; the order
            // this leaves does not matter, since the second pass sorts.
            if (playerCardViews[p][j].getId() == -1) {
                for (int k = j + 1; k < 52; k++) {
                    if (playerCardViews[p][k].getId() != -1) {
                        swapCards(p, j, k);
                    }
                }
            }
        }

        // Order by suit and value, highest first
        for (int i = 0; i < countPlayerCards(p) - 1; i++) {
            for (int j = i + 1; j < countPlayerCards(p); j++) {
                if (cardScore(cardCodes[playerCardViews[p][i].getId() % 52])
                        < cardScore(cardCodes[playerCardViews[p][j].getId() % 52])) {
                    swapCards(p, i, j);
                }
            }
        }
    }

    /**
     * Divides scaleWidth's value by scaledDensity, so after setTextSize multiplies by
     * scaledDensity again the text is scaleWidth(input) pixels, whatever the font scale.
     */
    private int scaleText(float input) {
        float conf = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            conf = 2;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            conf = 3.3334f;
        }
        return Math.round(input * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT
                * ((float) getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi) / conf
                / getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Resets round flags, numbers the deal, rebuilds and shuffles the deck with deckCount*100
     * random swaps, stacks it at (123, 216) and starts dealInitialCards from dealerIndex.
     * gameStage 1 keeps updateTrumpIndicator idle until startRound sets 2.
     */
    private void startNewDeal() {
        gameStage = 1;
        dastEnded = false;
        canPlay = true;
        turnPlayer = dealerIndex;
        sevenStreak = 0;
        jackPlayed = false;
        twoPenaltyPending = false;
        keepScores = false;
        layoutPlayerNames();
        gameLayout.removeView(noBatButton);
        dastNumber++;
        resetDeck();
        Random rand = new Random();
        for (int ij = 0; ij < deckCount * 100; ij++) {
            int a = rand.nextInt(deckCount * 52);
            int b = rand.nextInt(deckCount * 52);
            if (a != b) swapCards(-1, a, b);

        }
        for (int i = 0; i < deckCount * 52; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = scaleWidth(75);
            params.height = scaleHeight(100);
            params.setMargins(scaleWidth(123) - i / cardsPerStackPixel,
                    scaleHeight(216) - i / cardsPerStackPixel, 0, 0);
            deckViews[i].setLayoutParams(params);
            gameLayout.removeView(deckViews[i]);
            gameLayout.addView(deckViews[i]);
        }
        dealInitialCards();

    }

    /**
     * Swaps the card ids of two slots of the deck (p -1) or of seat p's hand; the views stay where
     * they are.
     */
    private void swapCards(int p, int i, int j) {
        if (p == -1) {
            int temp = deckViews[i].getId();
            deckViews[i].setId(deckViews[j].getId());
            deckViews[j].setId(temp);
        } else {
            int temp = playerCardViews[p][i].getId();
            playerCardViews[p][i].setId(playerCardViews[p][j].getId());
            playerCardViews[p][j].setId(temp);
        }
    }

    /**
     * Shows four suit buttons after a jack. On the human's turn a tap sets hokm and restarts the
     * timer; on a computer's turn the seat picks its most common suit at once, taps do nothing,
     * and clearTimer later removes the buttons. When any hand is empty the round is over and no
     * choice is made.
     */
    private void showSuitChooser() {
        for (int i = 0; i < playerCount; i++) {
            if (countPlayerCards(i) == 0) {
                jackPlayed = false;
                return;
            }
        }
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(230);
        layoutParams.height = scaleHeight(60);
        layoutParams.setMargins(
                scaleWidth(45),
                scaleHeight(155),
                0,
                0);
        gameLayout.removeView(hokmPanel);
        hokmPanel = new ImageView(this);
        hokmPanel.setLayoutParams(layoutParams);
        gameLayout.addView(hokmPanel);
        hokmPanel.setBackground(getResources().getDrawable(R.drawable.frame1));

        for (int i = 0; i < 4; i++) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = scaleWidth(50);
            layoutParams.height = scaleHeight(50);
            layoutParams.setMargins(scaleWidth(50) + scaleWidth(56) * i,
                    scaleHeight(160),
                    0,
                    0);
            gameLayout.removeView(suitButtons[i]);
            suitButtons[i] = new Button(this);
            suitButtons[i].setId(i + 1);
            suitButtons[i].setLayoutParams(layoutParams);
            gameLayout.addView(suitButtons[i]);
            suitButtons[i].setBackground(getResources().getDrawable(suitIconIds[i]));

            // Assign event listener that finalizes Hokm suit selection.
            suitButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (turnPlayer == 0) {
                        gameLayout.removeView(suitButtons[0]);
                        gameLayout.removeView(suitButtons[1]);
                        gameLayout.removeView(suitButtons[2]);
                        gameLayout.removeView(suitButtons[3]);
                        gameLayout.removeView(hokmPanel);
                        // Suit button 3 gives hokm 300.
                        hokm = v.getId() * 100;
                        updateTrumpIndicator();
                        jackPlayed = false;
                        // Resumes the turn flow that the jack's caller left waiting.
                        startTurnTimer();
                    }
                }
            });
        }

        if (turnPlayer != 0) {
            clearTimer.start();
            int[] sCount = {0, 0, 0, 0};
            // Count the suits in the hand
            for (int i = 0; i < countPlayerCards(turnPlayer); i++) {
                // Suit index is code / 100 - 1, so 305 counts for index 2.
                sCount[cardCodes[playerCardViews[turnPlayer][i].getId() % deckSize] / 100 - 1]++;
            }
            // Select most frequent suit for AI
            int maxIndex = 0;
            int maxCount = 0;
            // Ties go to the lower suit: counts {1, 3, 3, 0} give index 1 and hokm 200.
            for (int i = 0; i < 4; i++)
                if (sCount[i] > maxCount) {
                    maxCount = sCount[i];
                    maxIndex = i;
                }
            maxIndex++;
            hokm = maxIndex * 100;
            updateTrumpIndicator();
            jackPlayed = false;
        }
    }

    /**
     * Puts the one-card sign at seat i's spot, grows it 2.5 times about its centre and keeps that
     * size; bonusTimer removes it timerDelay ms after the growth ends.
     */
    private void showTakbargSign(int i) {
        int destX[] = new int[6];
        int destY[] = new int[6];
        destX[0] = scaleWidth(145);
        destY[0] = scaleHeight(450);
        destX[1] = scaleWidth(240);
        destY[1] = scaleHeight(250);
        destX[2] = scaleWidth(240);
        destY[2] = scaleHeight(60);
        destX[3] = scaleWidth(145);
        destY[3] = scaleHeight(30);
        destX[4] = scaleWidth(30);
        destY[4] = scaleHeight(60);
        destX[5] = scaleWidth(30);
        destY[5] = scaleHeight(250);
        gameLayout.removeView(takbargButton);
        takbargButton = new Button(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = scaleWidth(50);
        params.height = scaleHeight(50);
        params.setMargins(
                destX[playerOrder[i]],
                destY[playerOrder[i]],
                0, 0);
        takbargButton.setLayoutParams(params);
        gameLayout.addView(takbargButton);
        takbargButton.setBackground(getResources().getDrawable(R.drawable.takbarg));
        scaleAnimation = new ScaleAnimation(1f, 2.5f, 1f, 2.5f,
                scaleWidth(25), scaleHeight(25));
        scaleAnimation.setDuration(timerDelay / 4);
        scaleAnimation.setFillAfter(true);
        takbargButton.bringToFront();
        takbargButton.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bonusTimer.start();
            }
        });
    }

    /**
     * Scans all deckCount*52 slots on every call, so loops that test it repeat the scan each pass.
     */
    private int countDeckCards() {
        int s = 0;
        for (int k = 0; k < deckCount * 52; k++) {
            if (deckViews[k].getId() != -1) {
                s++;
            }
        }
        return s;

    }

    /**
     * Counts trick slots holding a card.
     */
    private int countTrickCards() {
        int s = 0;

        for (int k = 0; k < deckCount * 52; k++) {
            if (trickViews[k].getId() != -1) {
                s++;
            }
        }
        return s;
    }

    /**
     * Counts seat p's cards over all 52 slots, whether or not they are compacted.
     */
    private int countPlayerCards(int p) {
        int s = 0;
        for (int k = 0; k < 52; k++) {
            if (playerCardViews[p][k].getId() != -1) {
                s++;
            }
        }
        return s;
    }

    // Deals face-up cards to the players in turn until an ace shows who starts
    private void dealNextCardAnimation(final int i) {
        playSound(2);
        float destX[] = new float[6];
        float destY[] = new float[6];
        destX[0] = 0;
        // Adding lastCardIndex / cardsPerStackPixel undoes that slot's stack shift, so every card
        // lands on the same spot.
        destY[0] = scaleHeight(216) + lastCardIndex / cardsPerStackPixel;
        destX[1] = scaleWidth(123) + lastCardIndex / cardsPerStackPixel;
        destY[1] = 0;
        destX[2] = scaleWidth(123) + lastCardIndex / cardsPerStackPixel;
        destY[2] = -scaleHeight(216) + lastCardIndex / cardsPerStackPixel;
        destX[3] = 0;
        destY[3] = -scaleHeight(216) + lastCardIndex / cardsPerStackPixel;
        destX[4] = -scaleWidth(123) + lastCardIndex / cardsPerStackPixel;
        destY[4] = -scaleHeight(216) + lastCardIndex / cardsPerStackPixel;
        destX[5] = -scaleWidth(123) + lastCardIndex / cardsPerStackPixel;
        destY[5] = 0;
        cardMoveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destX[playerOrder[i - 1]], Animation.ABSOLUTE, 0, Animation.ABSOLUTE, destY[playerOrder[i - 1]]);
        cardMoveAnimation.setDuration(timerDelay / 3);
        // fillAfter keeps the card at the seat after the flight.
        cardMoveAnimation.setFillAfter(true);
        cardMoveAnimation.setInterpolator(new AccelerateInterpolator());
        deckViews[lastCardIndex].bringToFront();
        deckViews[lastCardIndex].startAnimation(cardMoveAnimation);
        cardIndex = i;
        cardMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == cardMoveAnimation) {
                    deckViews[lastCardIndex].setBackground(getResources().getDrawable(
                            cardDrawableId(deckViews[lastCardIndex].getId())));
                    playerButtons[cardIndex - 1].bringToFront();
                    // Each seat shows only its latest card: with 4 players, landing slot 47
                    // removes slot 51.
                    if (lastCardIndex < (deckSize - playerCount)) {
                        gameLayout.removeView(deckViews[lastCardIndex + playerCount]);
                    }
                    lastCardIndex--;
                    // The ace test uses the slot just dealt, lastCardIndex plus 1; if the deck
                    // runs out, the seat of the last card starts.
                    if (lastCardIndex > -1) {
                        if (cardCodes[deckViews[lastCardIndex + 1].getId() % deckSize] % 100 == 14) {
                            turnPlayer = roundStarter - 1;
                            showRoundStartDialog();
                            return;
                        }
                        roundStarter++;
                        if (roundStarter > playerCount) {
                            roundStarter = 1;
                        }
                        dealNextCardAnimation(roundStarter);
                    } else {
                        turnPlayer = roundStarter - 1;
                        showRoundStartDialog();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Handles the purchase result for request code 137404, the code passed to launchPurchaseFlow.
     * Success stores shifted values under "dastBazi" and "kartsImage110", which onCreate reads
     * back as the full version and premiumFlag 1; any other result shows an error and starts a
     * game.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AlertDialog a1;
        String title;
        if (requestCode == 137404 && resultCode == Activity.RESULT_OK) {
            String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            licenseKey = shiftCharsForward(deviceId);
            edit.putString("dastBazi", shiftCharsForward(deviceId));
            edit.putString("kartsImage110", shiftCharsForward("ONE"));
            edit.commit();
            premiumFlag = 1;
            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
            b1.setMessage("سطح دشواری بازی روی دو (هوشمند) تنظیم شد.\nکلیه تبلیغات درون برنامه ای حذف شد\nدرصورت تمایل به حذف اعلانهای برنامه، در تنظیمات گوشی اعلانها را مسدود فرمایید.\nبرای ادامه لطفا دوباره وارد بازی شوید.")
                    .setPositiveButton(" خُب ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // After a purchase the activity closes, so the next start reads the
                            // new values; cancelling starts a game instead.
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            startNewGame();
                        }
                    })
                    .setIcon(R.drawable.info);
            a1 = b1.create();
            title = "خرید با موفقیت انجام شد";

        } else {
            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
            b1.setMessage("عملیات خرید با شکست مواجه شد !!!")
                    .setPositiveButton(" خُب ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startNewGame();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            startNewGame();
                        }
                    })
                    .setIcon(R.drawable.info);

            a1 = b1.create();
            title = "خطا !";
        }
        a1.setTitle(title);
        a1.show();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks before leaving; yes saves the game and finishes, no only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        playSound(8);
        AlertDialog.Builder b1 = new AlertDialog.Builder(this);
        b1.setMessage("آیا از بازی خارج می شوید ؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveGameState();
                        finish();
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.alert);
        AlertDialog a1 = b1.create();
        a1.setTitle("خروج از بازی !");
        a1.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_play);

        billingHelper = new BillingHelper(this, "YOUR_BAZAAR_RSA_PUBLIC_KEY");

        // Billing setup runs only when the store app is installed and the pay permission is held.
        if (isPackageInstalled("com.farsitel.bazaar") && hasBillingPermission()) {
            Log.d("******", "Starting setup.");
            billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        Log.d("******", "Problem setting up In-app Billing: " + result);
                    }
                    Log.d("******", "IAB is fully set up!");
                }
            });
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        playerNames[0] = prefs.getString("yourName", "شما");
        playerNames[1] = prefs.getString("cpu1Name", "اندروید1");
        playerNames[2] = prefs.getString("cpu2Name", "اندروید2");
        playerNames[3] = prefs.getString("cpu3Name", "اندروید3");
        playerNames[4] = prefs.getString("cpu4Name", "اندروید4");
        playerNames[5] = prefs.getString("cpu5Name", "اندروید5");
        aceDecidesStarter = prefs.getBoolean("sFirst", true);
        penaltyOnTwo = prefs.getBoolean("jarime2", true);
        jayezeOnEight = prefs.getBoolean("jayeze8", true);
        musicOn = prefs.getBoolean("soundMusic", true);
        effectsOn = prefs.getBoolean("soundEffect", true);
        surfaceIndex = prefs.getInt("farsh", 12);
        frontCardStyle = prefs.getInt("rooyeKart", 0);
        backCardStyle = prefs.getInt("poshtKart", 3);
        timerDurationIndex = prefs.getInt("duration", 1);
        boolean startNew = prefs.getBoolean("newGame", true);
        musicTrack = prefs.getInt("music", 3);
        // "tedad" stores one less than the seat count: the default 3 gives four seats.
        playerCount = prefs.getInt("tedad", 3) + 1;
        deckCount = prefs.getInt("seri", 1);
        bibishah = prefs.getInt("bibishah", 2);
        // A non-numeric "fPoints" value throws NumberFormatException.
        pointLimit = Integer.valueOf(prefs.getString("fPoints", "200"));
        licenseKey = prefs.getString("dastBazi", "0000000000");
        androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        // The full version stores the shifted device id
        if (shiftCharsBack(licenseKey).toUpperCase().equals(androidId.toUpperCase())) {
            // A match with the device id, ignoring case, marks the full version.
            narrowScreen = false;
        } else {
            narrowScreen = true;
        }
        // The default is shiftCharsForward("ZERO"), so a missing key reads back as "ZERO"; any
        // value other than "ZERO" or "ONE" leaves premiumFlag at 0.
        String accessState = shiftCharsBack(prefs.getString("kartsImage110", shiftCharsForward("ZERO")));
        if (accessState.equals("ZERO")) {
            premiumFlag = 0;
        }
        if (accessState.equals("ONE")) {
            premiumFlag = 1;
        }
        // Other values keep the default 1000 ms.
        switch (timerDurationIndex) {
            case 0:
                timerDelay = 2000;
                break;
            case 1:
                timerDelay = 1000;
                break;
            case 2:
                timerDelay = 500;
                break;
        }
        switch (bibishah) {
            case 1:
                queenScore = 12;
                kingScore = 13;
                break;
            case 2:
                queenScore = 3;
                kingScore = 4;
                break;
        }
        // Track values outside 0 to 4 create no player.
        switch (musicTrack) {
            case 0:
                musicPlayer = MediaPlayer.create(this, R.raw.music1);
                break;
            case 1:
                musicPlayer = MediaPlayer.create(this, R.raw.music2);
                break;
            case 2:
                musicPlayer = MediaPlayer.create(this, R.raw.music3);
                break;
            case 3:
                musicPlayer = MediaPlayer.create(this, R.raw.music4);
                break;
            case 4:
                musicPlayer = MediaPlayer.create(this, R.raw.music5);
                break;
        }
        musicPlayer.setVolume(1.0f, 1.0f);
        musicPlayer.setLooping(true);
        if (musicOn)
            musicPlayer.start();

        // With scaledDensity 3 and 1920 pixels of height: 3 / 1920 * 25000 = 39.06, kept as 39
        // design units.
        screenPadding = (int) (getResources().getDisplayMetrics().scaledDensity / getResources().getDisplayMetrics().heightPixels * 500 * 50);
        gameLayout = findViewById(R.id.activity_play);
        gameLayout.setPadding(0, 0, 0, 0);
        gameLayout.setBackground(getResources().getDrawable(surfaces[surfaceIndex]));

        // Ticks every 1000 ms do nothing; only onFinish acts.
        turnTimer = new CountDownTimer(timerDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                advanceTurn();
            }
        };
        bonusTimer = new CountDownTimer(timerDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                gameLayout.removeView(takbargButton);
            }
        };
        clearTimer = new CountDownTimer(timerDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                gameLayout.removeView(hokmPanel);
                gameLayout.removeView(suitButtons[0]);
                gameLayout.removeView(suitButtons[1]);
                gameLayout.removeView(suitButtons[2]);
                gameLayout.removeView(suitButtons[3]);
            }
        };
        // A message stays twice as long as a turn step.
        messageTimer = new CountDownTimer(timerDelay * 2, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                gameLayout.removeView(messageButton);
            }
        };
        irianFont = Typeface.createFromAsset(getAssets(), "font/BNaznnBd.ttf");
        // The message box uses the same spot as the suit chooser panel.
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(230);
        layoutParams.height = scaleHeight(60);
        layoutParams.setMargins(
                scaleWidth(45),
                scaleHeight(155),
                0,
                0);
        gameLayout.removeView(messageButton);
        messageButton = new Button(this);
        messageButton.setLayoutParams(layoutParams);
        messageButton.setBackground(getResources().getDrawable(R.drawable.frame1));
        messageButton.setTypeface(irianFont);
        messageButton.setTextSize(scaleText(15));
        messageButton.setTextColor(Color.WHITE);
        messageButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        messageButton.setPadding(scaleWidth(3), 0, scaleWidth(3), 0);
        closeButton = new Button(this);
        scoreGrid = new GridView(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(320);
        layoutParams.height = scaleHeight(290);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        scoreGrid.setLayoutParams(layoutParams);
        // One column per seat plus one for the deal number.
        scoreGrid.setNumColumns(playerCount + 1);
        scoreGrid.setBackground(getResources().getDrawable(R.drawable.tableback));
        nameGrid = new GridView(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(320);
        layoutParams.height = scaleHeight(50);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nameGrid.setLayoutParams(layoutParams);
        nameGrid.setNumColumns(playerCount + 1);
        nameGrid.setBackground(getResources().getDrawable(R.drawable.tableback1));
        nameGrid.setY(scaleHeight(70));
        // Names as read above, so a name changed in settings shows from the next launch.
        for (int i = 0; i < playerCount; i++) {
            headerLabels.add(playerNames[i]);
        }
        headerLabels.add("دست");
        totalGrid = new GridView(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(320);
        layoutParams.height = scaleHeight(115);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        totalGrid.setLayoutParams(layoutParams);
        totalGrid.setNumColumns(playerCount + 1);
        totalGrid.setBackground(getResources().getDrawable(R.drawable.tableback1));
        totalGrid.setY(scaleHeight(414));
        newGameButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(115);
        layoutParams.height = scaleHeight(40);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        newGameButton.setLayoutParams(layoutParams);
        newGameButton.setBackground(getResources().getDrawable(R.drawable.btnframe));
        gameLayout.removeView(newGameButton);
        gameLayout.addView(newGameButton);
        // In full version mode the buttons sit lower on the screen.
        newGameButton.setY(scaleHeight(narrowScreen ? 45 : 335));
        levelTestButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(100);
        layoutParams.height = scaleHeight(40);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        levelTestButton.setLayoutParams(layoutParams);
        levelTestButton.setBackground(getResources().getDrawable(R.drawable.btnframe));
        gameLayout.removeView(levelTestButton);
        gameLayout.addView(levelTestButton);
        levelTestButton.setY(scaleHeight(150));
        levelTestButton.setTypeface(irianFont);
        levelTestButton.setTextSize(scaleText(13));
        levelTestButton.setTextColor(Color.YELLOW);
        levelTestButton.setText("سطح آزمایشی");
        levelTestButton.setVisibility(premiumFlag == 0 ? Button.VISIBLE : Button.GONE);
        pointsButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(35);
        layoutParams.height = scaleHeight(35);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointsButton.setLayoutParams(layoutParams);
        pointsButton.setBackground(getResources().getDrawable(R.drawable.points));
        gameLayout.removeView(pointsButton);
        gameLayout.addView(pointsButton);
        pointsButton.setY(scaleHeight(narrowScreen ? 47 : 337));
        pointsButton.setVisibility(Button.GONE);
        pointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (turnPlayer == 0) showScoreboard(0);
            }
        });
        musicToggleButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(35);
        layoutParams.height = scaleHeight(35);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        musicToggleButton.setLayoutParams(layoutParams);
        gameLayout.removeView(musicToggleButton);
        gameLayout.addView(musicToggleButton);
        musicToggleButton.setBackground(getResources().getDrawable(musicOn ? R.drawable.music : R.drawable.nomusic));
        // Music and effect toggles sit 37 units either side of the centred points button.
        musicToggleButton.setX(-scaleWidth(37));
        musicToggleButton.setY(scaleHeight(narrowScreen ? 47 : 337));
        musicToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicOn) {
                    musicOn = false;
                    musicToggleButton.setBackground(getResources().getDrawable(R.drawable.nomusic));
                    musicPlayer.stop();
                } else {
                    musicOn = true;
                    musicToggleButton.setBackground(getResources().getDrawable(R.drawable.music));
                    // A stopped MediaPlayer must be prepared again before start, so turning music
                    // back on releases it and creates a new one.
                    musicPlayer.release();
                    switch (musicTrack) {
                        case 0:
                            musicPlayer = MediaPlayer.create(PlayActivity.this, R.raw.music1);
                            break;
                        case 1:
                            musicPlayer = MediaPlayer.create(PlayActivity.this, R.raw.music2);
                            break;
                        case 2:
                            musicPlayer = MediaPlayer.create(PlayActivity.this, R.raw.music3);
                            break;
                        case 3:
                            musicPlayer = MediaPlayer.create(PlayActivity.this, R.raw.music4);
                            break;
                        case 4:
                            musicPlayer = MediaPlayer.create(PlayActivity.this, R.raw.music5);
                            break;
                    }
                    musicPlayer.setVolume(1.0f, 1.0f);
                    musicPlayer.setLooping(true);
                    musicPlayer.start();
                }
                // Saved so the next launch reads the same setting.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlayActivity.this).edit();
                editor.putBoolean("soundMusic", musicOn);
                editor.commit();
            }
        });
        effectToggleButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = scaleWidth(35);
        layoutParams.height = scaleHeight(35);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        effectToggleButton.setLayoutParams(layoutParams);
        gameLayout.removeView(effectToggleButton);
        gameLayout.addView(effectToggleButton);
        effectToggleButton.setBackground(getResources().getDrawable(effectsOn ? R.drawable.effect : R.drawable.noeffect));
        effectToggleButton.setX(scaleWidth(37));
        effectToggleButton.setY(scaleHeight(narrowScreen ? 47 : 337));

        effectToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (effectsOn) {
                    effectsOn = false;
                    effectToggleButton.setBackground(getResources().getDrawable(R.drawable.noeffect));
                } else {
                    effectsOn = true;
                    effectToggleButton.setBackground(getResources().getDrawable(R.drawable.effect));
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlayActivity.this).edit();
                editor.putBoolean("soundEffect", effectsOn);
                editor.commit();
            }
        });
        jayezeButton = new Button(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = scaleWidth(64);
        params.height = scaleHeight(64);
        params.setMargins(
                scaleWidth(129),
                scaleHeight(narrowScreen ? 473 - screenPadding - 16 : 457),
                0,
                0);
        jayezeButton.setLayoutParams(params);
        gameLayout.addView(jayezeButton);
        jayezeButton.setVisibility(Button.GONE);
        jayezeButton.setBackground(getResources().getDrawable(R.drawable.jayeze));
        jayezeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPlay = false;
                jayezeButton.setVisibility(Button.GONE);
                turnPlayer = 0;
                startTurnTimer();
            }
        });

        // Seat of each player around the table
        switch (playerCount) {
            case 6:
                playerOrder[0] = 0;
                playerOrder[1] = 1;
                playerOrder[2] = 2;
                playerOrder[3] = 3;
                playerOrder[4] = 4;
                playerOrder[5] = 5;
                break;
            // Seat 0 is always spot 0: five seats leave out spot 3, three seats use spots 0, 1 and
            // 5, and with two the opponent faces the human at spot 3.
            case 5:
                playerOrder[0] = 0;
                playerOrder[1] = 1;
                playerOrder[2] = 2;
                playerOrder[3] = 4;
                playerOrder[4] = 5;
                break;
            case 4:
                playerOrder[0] = 0;
                playerOrder[1] = 1;
                playerOrder[2] = 3;
                playerOrder[3] = 5;
                break;
            case 3:
                playerOrder[0] = 0;
                playerOrder[1] = 1;
                playerOrder[2] = 5;
                break;
            case 2:
                playerOrder[0] = 0;
                playerOrder[1] = 3;
                break;
        }
        // Name buttons need playerOrder, so they are placed only after it is set.
        layoutPlayerNames();
        AlertDialog a1;
        String title;
        // The "start" extra 1, also the default, begins a new game; any other value resumes a
        // saved one.
        if (getIntent().getIntExtra("start", 1) == 1) {
            gameStage = 0;
            if (shiftCharsBack(licenseKey).toUpperCase().equals(androidId.toUpperCase())) {
                startNewGame();
                return;
            }
            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
            b1.setMessage("شما از نسخه رایگان استفاده می کنید که در آن تبلیغات درون برنامه ای فعال است و علاوه بر آن تنها سطح یک (آزمایشی) که از هوشمندی کم برخوردار است و بردن از آن بسیار آسان است ، فعال می باشد.\n"
                    + "لطفاً جهت حذف تبلیغات درون برنامه ای و بالا بردن هوشمندی بازی نسخه کامل را خریداری فرمایید.")
                    .setPositiveButton(" بی خیال ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startNewGame();
                        }
                    })
                    .setNegativeButton("خرید نسخه کامل", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            AlertDialog a2;
                            String title2;
                            if (isPackageInstalled("com.farsitel.bazaar")) {
                                if (hasBillingPermission()) {
                                    // Request code 137404 comes back to onActivityResult.
                                    billingHelper.launchPurchaseFlow(PlayActivity.this, "S137404", 137404, purchaseInfo, "Yazdah");
                                    return;
                                }
                                AlertDialog.Builder b2 = new AlertDialog.Builder(PlayActivity.this);
                                b2.setMessage("جهت فعال شدن مجوز خرید از بازار لطفا بازی را مجددا نصب فرمایید .")
                                        .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                startNewGame();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finish();
                                            }
                                        })
                                        .setIcon(R.drawable.info);
                                a2 = b2.create();
                                title2 = "مجوز خرید از بازار برای برنامه فعال نیست !";
                            } else {
                                AlertDialog.Builder b2 = new AlertDialog.Builder(PlayActivity.this);
                                b2.setMessage("لطفا جهت انجام عملیات خرید ابتدا برنامه کافه بازار را بر روی گوشی خود نصب نموده و بازی را مجددا نصب فرمایید.")
                                        .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                startNewGame();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finish();
                                            }
                                        })
                                        .setIcon(R.drawable.info);
                                a2 = b2.create();
                                title2 = "برنامه کافه بازار بر روی گوشی شما نصب نیست !";
                            }
                            a2.setTitle(title2);
                            a2.show();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            startNewGame();
                        }
                    })
                    .setIcon(R.drawable.questionmark);
            a1 = b1.create();
            title = "نسخه رایگان !";
        } else {
            if (!startNew) {
                // Continue the saved game
                resetDeck();
                // The views just built by resetDeck receive the saved ids, and the trick icons
                // follow from the saved top card.
                restoreGameState();
                updateTrumpIndicator();
                // A game saved with other seat or deck counts cannot be laid out with the current
                // arrays.
                if (savedPlayerCount != playerCount || savedDeckCount != deckCount) {
                    AlertDialog.Builder b1 = new AlertDialog.Builder(this);
                    b1.setMessage(" به دلیل تغییر تعداد حریفها یا تعداد کارتها در قسمت تنظیمات امکان ادامه این بازی میسر نیست !!!")
                            .setPositiveButton("برگشت", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).setIcon(R.drawable.alert);
                    AlertDialog a = b1.create();
                    a.setTitle("ادامه بازی قبلی");
                    a.show();
                    return;
                }
                // A saved round that had ended is shown again without scoring it twice.
                keepScores = dastEnded;
                // The drawn card held when the game was saved is shown face up, 10 units lower.
                if (cardDragged) {
                    deckViews[countDeckCards() - 1].setY(deckViews[countDeckCards() - 1].getY() + scaleHeight(10));
                    deckViews[countDeckCards() - 1].setBackground(getResources().getDrawable(
                            cardDrawableId(deckViews[countDeckCards() - 1].getId())));
                }
                bindTopCardTouch();
                for (int playerIndex = 0; playerIndex < playerCount; playerIndex++) {
                    sortPlayerHand(playerIndex);
                    arrangePlayerHand(playerIndex, countPlayerCards(playerIndex));
                }
                // The trick is not empty, so startRound keeps it and sets the turn back one step
                // for advanceTurn.
                startRound();
                return;
            }
            // With "newGame" set there is nothing to resume.
            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
            b1.setMessage("بازی نیمه تمامی جهت ادامه وجود ندارد .")
                    .setPositiveButton("برگشت", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setIcon(R.drawable.alert);
            a1 = b1.create();
            title = "ادامه بازی قبلی";
        }
        a1.setTitle(title);
        a1.show();
    }

    /**
     * Destroys the banner by its response id, stops the music if playing and releases the player,
     * and cancels all four timers so no callback runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {

        TapsellPlus.destroyStandardBanner(this, adResponseId, (ViewGroup) findViewById(R.id.banner1));
        if (musicOn) {
            musicPlayer.stop();
        }
        musicPlayer.release();
        turnTimer.cancel();
        bonusTimer.cancel();
        clearTimer.cancel();
        messageTimer.cancel();

        super.onDestroy();
    }

    /**
     * Pauses music while hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        if (musicOn)
            musicPlayer.pause();
        super.onPause();
    }

    /**
     * Resumes music, then hides the banner for the full version or requests a 320x50 banner and
     * shows it in banner1, keeping its response id for onDestroy.
     */
    @Override
    protected void onResume() {
        if (musicOn)
            musicPlayer.start();
        final ViewGroup banner1 = ((ViewGroup) findViewById(R.id.banner1));
        banner1.bringToFront();
        if (shiftCharsBack(licenseKey).toUpperCase().equals(androidId.toUpperCase())) {
            banner1.setVisibility(View.GONE);
            banner1.removeAllViews();
        } else {

            TapsellPlus.requestStandardBannerAd(this, "YOUR_TAPSELL_ZONE_ID", TapsellPlusBannerType.BANNER_320x50,
                    new AdRequestCallback() {
                        @Override
                        public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.response(tapsellPlusAdModel);
                            adResponseId = tapsellPlusAdModel.getResponseId();
                            TapsellPlus.showStandardBannerAd(PlayActivity.this, adResponseId, banner1, new AdShowListener() {
                                @Override
                                public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                    super.onOpened(tapsellPlusAdModel);
                                }

                                @Override
                                public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                    super.onError(tapsellPlusErrorModel);
                                }
                            });
                        }

                        @Override
                        public void error(@NonNull String s) {

                        }
                    });

        }
        super.onResume();
    }
}
