package JTP;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.Timer;

/** Plays a level set in one of the four game modes: 0 one player, 1 cooperative,
 * 2 versus simultaneous, 3 versus alternate.
*/
public class GamePlayer
{
    /** Milliseconds a result message is shown. */
    private static final int messageLength = 2500;

    /** Milliseconds the level intro is shown. */
    private static final int introLength = 1500;

    /** Challenge seconds per tile of a level. */
    private static final int secondsPerTile = 3;

    /** The beep sounds in each of the last this many challenge seconds. */
    private static final int beepSeconds = 5;

    /** Challenge points per removed tile. */
    private static final int tilePoints = 10;

    /** Move keys: key code, player, x step, y step. */
    private static final int[][] moveKeys =
    {
        {KeyEvent.VK_LEFT, 0, -1, 0}, {KeyEvent.VK_RIGHT, 0, 1, 0},
        {KeyEvent.VK_UP, 0, 0, -1}, {KeyEvent.VK_DOWN, 0, 0, 1},
        {KeyEvent.VK_A, 1, -1, 0}, {KeyEvent.VK_D, 1, 1, 0},
        {KeyEvent.VK_W, 1, 0, -1}, {KeyEvent.VK_S, 1, 0, 1}
    };

    /** Source of the media merge tile. */
    private Images images;

    /** Screen layout. */
    private ScreenFrames frames;

    /** Draws piles, players and buttons. */
    private TilePainter painter;

    /** Colour of the control frame text. */
    private Color txtColor;

    /** Font of the control frame text. */
    private Font txtFont;

    /** Left margin of the control frame text. */
    private int stringSpacing;

    /** Distance of the control frame values from the frame's left edge. */
    private int numSpacing;

    /** Sound of a move, or null. */
    private Clip moveClip;

    /** Sound of a pile's last tile falling, or null. */
    private Clip fallClip;

    /** Sound of the challenge's last seconds, or null. */
    private Clip beepClip;

    /** Shows the game's messages. */
    private SplashMessage message;

    /** The screen that shows the game. */
    private Screen screen;

    /** Counts the level's seconds, or in a challenge counts them down. */
    private Timer clock;

    /** True while the clock is held around a move's repaint. */
    private boolean clockHeld = false;

    /** True when a second passed while the clock was held. */
    private boolean tickDue = false;

    /** The set being played. */
    private LevelSet set;

    /** Game mode, 0 to 3. */
    private int mode;

    /** True in a challenge. */
    private boolean challenge;

    /** True when solving levels saves progress. */
    private boolean unlocking;

    /** True when the media merge tile is shown. */
    private boolean mediaMerge = false;

    /** True when the level is tested from the editor. */
    private boolean testMode;

    /** Index of the level being played. */
    private int levelIndex;

    /** Pile heights of the level being played, indexed [x][y]. */
    private int[][] heights;

    /** Cells of the players. */
    private Point[] positions;

    /** Height level the piles have risen to. */
    private int rise;

    /** Height level at which the piles stand. */
    private int riseTarget;

    /** Seconds played, or in a challenge seconds left. */
    private int seconds;

    /** Lives left in a challenge. */
    private int lives;

    /** Challenge score. */
    private int score;

    /** Tiles each player removed in this round. */
    private int[] counts;

    /** Tiles each player removed in the finished rounds of the set. */
    private int[] totals;

    /** Player whose turn it is in alternate mode. */
    private int turn;

    /** Last result of performMoves. */
    private int state = -1;

    /** The MENU button. */
    private Rectangle menuButton;

    /** True while the mouse is over the MENU button. */
    private boolean menuHover = false;

    /** Creates the player.
     * @param moveSound resource name of the move sound, or null (likewise fallSound and beepSound)
    */
    public GamePlayer (Images images, ScreenFrames frames, TilePainter painter, Color txtColor, Font txtFont,
                       int stringSpacing, int numSpacing, String moveSound, String fallSound, String beepSound,
                       SplashMessage message, Screen screen)
    {
        this.images = images;
        this.frames = frames;
        this.painter = painter;
        this.txtColor = txtColor;
        this.txtFont = txtFont;
        this.stringSpacing = stringSpacing;
        this.numSpacing = numSpacing;
        this.message = message;
        this.screen = screen;
        moveClip = loadSound (moveSound);
        fallClip = loadSound (fallSound);
        beepClip = loadSound (beepSound);
        clock = new Timer (1000, new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                // A second that ends while a move is drawn is held back to unpauseTimer; being a
                // flag, several such seconds count as one.
                if (clockHeld)
                    tickDue = true;
                else
                    tick();
            }
        });
    }

    /** Starts playing a set from its first level.
     * @param mode 0 one player, 1 cooperative, 2 versus simultaneous, 3 versus alternate
     * @param challenge true for a challenge with lives, time limits and score
    */
    public void setLevelSet (LevelSet set, int mode, boolean challenge, Graphics2D g2)
    {
        this.set = set;
        this.mode = mode;
        this.challenge = challenge;
        unlocking = false;
        testMode = false;
        score = 0;
        // Versus totals run over the whole set and restart with each set.
        totals = new int[2];
        Rectangle[] ctrlFrames = frames.getCtrlFrames (mode);
        // The MENU button sits centred at the bottom of the last control frame piece, inside its
        // border spacing.
        Rectangle last = ctrlFrames[ctrlFrames.length - 1];
        int width = Geom.getTileButtonWidth ("MENU", false, frames);
        int height = frames.getTileSize() + 10;
        menuButton = new Rectangle (last.x + (last.width - width) / 2,
                                    last.y + last.height - frames.getBorderSpacing() - height, width, height);
        setLevel (0);
    }

    /** Loads a level of the set and requests its intro message. */
    public void setLevel (int index)
    {
        levelIndex = index;
        Level level = set.getLevel (index);
        heights = new int[level.getTiles().length][];
        riseTarget = 0;
        for (int x = 0; x < heights.length; x++)
        {
            // Rows are copied, so play and restarts leave the set's level unchanged.
            heights[x] = level.getTiles()[x].clone();
            // riseTarget is the highest pile: a level whose highest pile is 3 takes three
            // automatic moves before keys work.
            for (int h : heights[x])
                riseTarget = Math.max (riseTarget, h);
        }
        positions = new Point[mode == 0 ? 1 : 2];
        for (int p = 0; p < positions.length; p++)
            positions[p] = new Point (level.getStart (p));
        counts = new int[2];
        rise = 0;
        turn = 0;
        state = -1;
        clock.stop();
        // A challenge level gets 3 seconds per tile: 12 tiles give 36 seconds, shown as 0:36.
        seconds = challenge ? secondsPerTile * tilesLeft() : 0;

        String intro = "Level " + (index + 1);
        // Unlock notes go only to one-player games that save progress.
        int unlock = (unlocking && mode == 0) ? ProgressHandler.levelWillUnlockMode (index + 1) : -1;
        if (unlock >= 0)
            intro += "\n" + ProgressHandler.getRequestMessage (unlock, true);
        message.request (intro, introLength, true);
    }

    /** Sets the lives of a challenge. */
    public void setLives (int lives, Graphics2D g2)
    {
        this.lives = lives;
    }

    /** Makes solving levels save progress and unlock features. */
    public void enableUnlocking()
    {
        unlocking = true;
    }

    /** Shows the media merge tile in the control frame. */
    public void activateMediaMerge()
    {
        mediaMerge = true;
    }

    /** Takes the media merge tile away. */
    public void revokeMediaMergeTile()
    {
        mediaMerge = false;
    }

    /** Plays the set as a test from the editor: no progress, and the level's end leaves. */
    public void activateTestMode()
    {
        testMode = true;
    }

    /** @return true when the level is tested from the editor */
    public boolean testModeActive()
    {
        return testMode;
    }

    /** @return the set being played */
    public LevelSet getLevelSet()
    {
        return set;
    }

    /** @return the game mode, 0 to 3 */
    public int getGameMode()
    {
        return mode;
    }

    /** @return the control frame type of the game: its mode */
    public int currentFrameMode()
    {
        return mode;
    }

    /** @return the challenge score */
    public int getScore()
    {
        return score;
    }

    /** @return true when the score goes to the highscores */
    public boolean scoringEnabled()
    {
        return challenge && !testMode;
    }

    /** @return the last result of performMoves */
    public int getState()
    {
        return state;
    }

    /** @return true until the piles have risen */
    public boolean levelHasNotStarted()
    {
        return rise < riseTarget;
    }

    /** @return true while the piles have automatic moves left to rise: until the level starts */
    public boolean automaticMovesLeft()
    {
        return levelHasNotStarted();
    }

    /** Handles a key.
     * @param code key code, or 4 for an automatic move
     * @return -1 nothing, 5 moved, 6 game over, 7 set complete, 8 level solved,
     * 10 level failed or restarted, 12 leave
    */
    public int performMoves (int code, int modifiers)
    {
        // Escape leaves at any time, even while the piles rise.
        if (code == KeyEvent.VK_ESCAPE)
        {
            clock.stop();
            return state = 12;
        }
        if (code == 4)
        {
            if (!automaticMovesLeft())
                return -1;
            rise++;
            // The clock starts with the move that completes the rise.
            if (!automaticMovesLeft())
                clock.start();
            return state = 5;
        }
        if (levelHasNotStarted())
            return -1;
        // A restart also costs a challenge life.
        if (code == KeyEvent.VK_R)
            return levelFailed ("Level restarted", false);

        int[] key = null;
        // Keys of a player that is not in the game are ignored, so WASD does nothing in mode 0.
        for (int[] k : moveKeys)
            if (k[0] == code && k[1] < positions.length)
                key = k;
        // In alternate mode only the player whose turn it is may move.
        if (key == null || (mode == 3 && key[1] != turn) || !move (key[1], key[2], key[3]))
            return -1;

        if (mode < 2)
        {
            // A player always stands on a tile, so as many tiles left as players means every other
            // pile is empty and each player is on one tile.
            if (tilesLeft() == positions.length)
                return levelSolved();
            // Cooperative play fails only when neither player can move.
            if (!canMove (0) && (mode == 0 || !canMove (1)))
                return levelFailed ("No moves left!", true);
        }
        else if (!canMove (0) && !canMove (1))
            return roundOver();
        else if (mode == 3 && canMove (1 - key[1]))
            turn = 1 - key[1];
        return state = 5;
    }

    /** Moves on after the message of a solved (8) or failed (10) level: loads the next
     * level or restarts this one.
     * @param requestIntro if false, the level's intro message is not shown
    */
    public void updateState (boolean requestIntro)
    {
        if (state == 8)
            setLevel (levelIndex + 1);
        else if (state == 10)
            setLevel (levelIndex);
        else
            return;
        // Cancels the intro that setLevel just requested.
        if (!requestIntro)
            message.cancel();
    }

    /** Holds the clock while a move is drawn. */
    public void stopAndToggleTimer()
    {
        clockHeld = true;
    }

    /** Lets the clock go again, with a second that passed while it was held. */
    public void unpauseTimer()
    {
        clockHeld = false;
        if (tickDue)
        {
            tickDue = false;
            tick();
        }
    }

    /** Checks the mouse over the MENU button.
     * @return true when the button's highlight changed
    */
    public boolean updateUI (Point mousePos)
    {
        boolean hover = menuButton.contains (mousePos);
        // Reports only changes, so the button is redrawn once per crossing.
        if (hover == menuHover)
            return false;
        menuHover = hover;
        return true;
    }

    /** @return 12 (leave) for a left click on the MENU button, else -1 */
    public int clickResult (int button)
    {
        if (button != MouseEvent.BUTTON1 || !menuHover)
            return -1;
        clock.stop();
        return state = 12;
    }

    /** Draws the frames, the piles, the players and the control frame. */
    public void draw (Graphics2D g2)
    {
        frames.drawAll (true, g2);
        painter.drawLevel (heights, rise, positions, g2);

        Rectangle[] ctrlFrames = frames.getCtrlFrames (mode);
        // Time as minutes and two-digit seconds: 75 gives 1:15.
        drawLines (ctrlFrames[0], g2, "Level", levelIndex + 1, "Time", seconds / 60 + ":" + String.format ("%02d", seconds % 60));
        if (mode < 2)
        {
            drawLines (ctrlFrames[1], g2, "Tiles", tilesLeft());
            if (challenge)
                drawLines (ctrlFrames[2], g2, "Lives", lives, "Score", score);
        }
        else
        {
            // The set totals go on a line of their own under the Set label.
            drawLines (ctrlFrames[1], g2, "P1", counts[0], "P2", counts[1], "Set", "", totals[0] + " - " + totals[1], "");
            if (mode == 3)
                drawLines (ctrlFrames[2], g2, "Turn", "P" + (turn + 1));
        }
        if (mediaMerge)
        {
            BufferedImage tile = images.get ("media_merge");
            Rectangle last = ctrlFrames[ctrlFrames.length - 1];
            g2.drawImage (tile, last.x + (last.width - tile.getWidth()) / 2, last.y + frames.getBorderSpacing(), null);
        }
        painter.drawMenuString ("MENU", !menuHover, menuButton, g2);
    }

    /** Draws label and value pairs as lines in a control frame piece. */
    private void drawLines (Rectangle frame, Graphics2D g2, Object... labelsAndValues)
    {
        g2.setFont (txtFont);
        g2.setColor (txtColor);
        int lineHeight = g2.getFontMetrics().getHeight();
        for (int i = 0; i < labelsAndValues.length; i += 2)
        {
            // Pair i/2 goes on line i/2; the arguments must come in pairs.
            int y = frame.y + stringSpacing + g2.getFontMetrics().getAscent() + lineHeight * i / 2;
            g2.drawString (labelsAndValues[i].toString(), frame.x + stringSpacing, y);
            g2.drawString (labelsAndValues[i + 1].toString(), frame.x + numSpacing, y);
        }
    }

    /** Moves a player one cell, if the target pile has a tile and no other player;
     * the pile left loses its top tile.
     * @return false if the move was refused
    */
    private boolean move (int player, int dx, int dy)
    {
        Point from = positions[player];
        Point to = new Point (from.x + dx, from.y + dy);
        if (!free (player, to))
            return false;
        // The pile left, not the one stepped on, loses its top tile.
        heights[from.x][from.y]--;
        positions[player] = to;
        counts[player]++;
        if (challenge)
            score += tilePoints;
        // The fall sound replaces the move sound when the pile left becomes empty.
        play (heights[from.x][from.y] == 0 ? fallClip : moveClip);
        return true;
    }

    /** @return true if player may step onto cell */
    private boolean free (int player, Point cell)
    {
        // Both indexes are bounded by heights.length, which takes the grid as square.
        return cell.x >= 0 && cell.y >= 0 && cell.x < heights.length && cell.y < heights.length &&
               heights[cell.x][cell.y] > 0 && (positions.length == 1 || !cell.equals (positions[1 - player]));
    }

    /** @return true if player has a move */
    private boolean canMove (int player)
    {
        Point p = positions[player];
        return free (player, new Point (p.x + 1, p.y)) || free (player, new Point (p.x - 1, p.y)) ||
               free (player, new Point (p.x, p.y + 1)) || free (player, new Point (p.x, p.y - 1));
    }

    /** @return the number of tiles left */
    private int tilesLeft()
    {
        int tiles = 0;
        for (int[] column : heights)
            for (int h : column)
                tiles += h;
        return tiles;
    }

    /** Ends a solved level: adds the seconds left to a challenge score and saves progress. */
    private int levelSolved()
    {
        clock.stop();
        String text = "Level " + (levelIndex + 1) + " solved!";
        if (challenge)
            score += seconds;
        // Progress is saved only past the best level reached so far, passing whether the mode is
        // cooperative.
        if (unlocking && levelIndex + 1 > ProgressHandler.getReachedLevel (mode == 1)
            && ProgressHandler.setReachedLevel (levelIndex + 1, mode == 1) == ProgressHandler.UNLOCKED)
            text += "\n" + ProgressHandler.getUnlockMessage (levelIndex + 1);
        return finish (text);
    }

    /** Ends a versus round, which goes to the player who removed more tiles. */
    private int roundOver()
    {
        clock.stop();
        totals[0] += counts[0];
        totals[1] += counts[1];
        return finish (winner (counts, "round"));
    }

    /** @return who won the round or set by the given counts */
    private String winner (int[] tiles, String what)
    {
        // Equal counts make a draw; otherwise the higher count names player 1 or 2, e.g. 7 - 5
        // gives "Player 1 wins the round 7 - 5!".
        String result = tiles[0] == tiles[1] ? "The " + what + " is a draw" :
                        "Player " + (tiles[0] > tiles[1] ? 1 : 2) + " wins the " + what;
        return result + " " + tiles[0] + " - " + tiles[1] + "!";
    }

    /** Requests the message of a finished level: leaves in test mode (12), completes the set
     * after its last level (7), else goes on (8).
    */
    private int finish (String text)
    {
        // A test leaves after its level even when it is the set's last.
        if (testMode)
            state = 12;
        else if (levelIndex < set.getSize() - 1)
            state = 8;
        else
        {
            state = 7;
            // Versus sets name the winner by totals, challenges the final score.
            text += "\n" + (mode >= 2 ? winner (totals, "set") : challenge ? "Final score: " + score : "Level set complete!");
        }
        message.request (text, messageLength, false);
        return state;
    }

    /** Ends a failed or restarted level; in a challenge it costs a life, and with none left the
     * game is over (6). A failed test leaves (12).
     * @param failed false for a restart
    */
    private int levelFailed (String text, boolean failed)
    {
        // The clock stops so no tick arrives while the message shows.
        clock.stop();
        // A life is spent before the check: with 1 life left, a failure or restart ends the game.
        if (challenge && --lives == 0)
        {
            message.request ("Game over\nScore: " + score, messageLength, false);
            return state = 6;
        }
        message.request (text + (challenge ? "\nLives left: " + lives : ""), messageLength, false);
        // In test mode a failure leaves, but a restart plays the level again.
        return state = (testMode && failed) ? 12 : 10;
    }

    /** Counts a second; a challenge level whose time is up fails. */
    private void tick()
    {
        // In a challenge, seconds counts down: the beep plays as it reaches 5 down to 1, and
        // reaching 0 fails the level.
        if (!challenge)
            seconds++;
        else if (--seconds > 0 && seconds <= beepSeconds)
            play (beepClip);
        else if (seconds == 0 && levelFailed ("Time is up!", true) == 6)
        {
            // no key is involved, so the screen is told to log the score
            screen.returnToMenu();
            return;
        }
        screen.updateScreen();
    }

    /** @return the sound loaded from a resource, or null for none or when it cannot be played */
    private Clip loadSound (String name)
    {
        if (name == null)
            return null;
        try
        {
            Clip clip = AudioSystem.getClip();
            // Any exception only costs this sound; play skips null clips.
            clip.open (AudioSystem.getAudioInputStream (getClass().getResource (name)));
            return clip;
        }
        catch (Exception e)
        {
            System.out.println ("Warning: Skipping " + name + " (no sound)");
            return null;
        }
    }

    /** Plays a sound from its start. */
    private void play (Clip clip)
    {
        if (clip == null)
            return;
        // Stops and rewinds so a sound still playing from the last move starts over.
        clip.stop();
        clip.setFramePosition (0);
        clip.start();
    }
}
