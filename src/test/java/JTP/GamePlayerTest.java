package JTP;

import static JTP.TestKit.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's rules in every mode, challenge lives and score, unlocking, and the game as
 * the menu starts it.
*/
@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class GamePlayerTest
{
    /** The screen's game player. */
    private static GamePlayer game;

    /** The screen's message box. */
    private static SplashMessage message;

    /** Starts the game. */
    @BeforeClass
    public static void startGame() throws Exception
    {
        // All tests share this one screen and game player. The fixed name order keeps the state
        // each test inherits the same from run to run.
        start();
        game = (GamePlayer) get (screen, "gamePlayer");
        message = (SplashMessage) get (screen, "message");
    }

    /** Starts a set as a menu entry does, without its intro message, and raises the piles. */
    private static void play (LevelSet set, int mode, boolean challenge) throws Exception
    {
        onEdt (() ->
        {
            // Lives are set after the set, to 2, so challenge tests start from a known count. The
            // intro message is cancelled here instead of by a key.
            game.setLevelSet (set, mode, challenge, null);
            game.setLives (2, null);
            message.cancel();
            return null;
        });
        rise();
    }

    /** Raises the piles with automatic moves. */
    private static void rise() throws Exception
    {
        onEdt (() ->
        {
            // Automatic moves are driven by hand here instead of by the timer. Each must answer 5,
            // and the loop ends once none are left.
            while (game.automaticMovesLeft())
                assertEquals (5, game.performMoves (4, 0));
            return null;
        });
    }

    /** @return the game's answer to a key */
    private static int move (int code) throws Exception
    {
        return onEdt (() -> game.performMoves (code, 0));
    }

    /** Moves on after a level's message, as the screen does. */
    private static void next() throws Exception
    {
        // After a level's result, the piles of the next or restarted level rise again, so rise
        // follows.
        onEdt (() -> { game.updateState (true); return null; });
        rise();
    }

    /** @return the lines of the last message requested */
    private static String[] lines() throws Exception
    {
        return (String[]) get (message, "lines");
    }

    /** Challenge: a restart and a failure cost a life, the last one ends the game; a solved
     * level scores 10 a tile and the seconds left.
    */
    @Test
    public void challengeLivesAndScore() throws Exception
    {
        play (set (false, level ("A1"), level ("1A1")), 0, true);
        assertTrue (game.scoringEnabled());
        // R in challenge costs a life: 2 are set in play, so 1 is left.
        assertEquals (10, move (KeyEvent.VK_R));
        assertEquals (1, get (game, "lives"));
        next();
        assertEquals (6, get (game, "seconds"));
        assertEquals (8, move (KeyEvent.VK_RIGHT));
        // A one-tile level solved scores 10 for the tile plus the seconds left, read after the
        // move.
        assertEquals (10 + (int) get (game, "seconds"), game.getScore());
        next();
        // Failing with no life left ends the game at once.
        assertEquals (6, move (KeyEvent.VK_RIGHT));
        assertEquals ("Game over", lines()[0]);
    }

    /** A mouse button held while the piles rise holds the automatic moves; once it is
     * released they go on and the level starts.
    */
    @Test
    public void clickDuringRise() throws Exception
    {
        onEdt (() ->
        {
            // play is not used here, because its rise would run the automatic moves by hand.
            game.setLevelSet (set (false, level ("A5")), 0, false, null);
            message.cancel();
            return null;
        });
        call (screen, "setActivePart", 1, true);
        onEdt (() -> { screen.mousePressed (mouse (MouseEvent.MOUSE_PRESSED)); return null; });
        // With the button held for 600 ms, the level must still not have started.
        Thread.sleep (600);
        assertTrue (game.levelHasNotStarted());
        onEdt (() -> { screen.mouseReleased (mouse (MouseEvent.MOUSE_RELEASED)); return null; });
        assertTrue (waitFor (() -> !game.levelHasNotStarted(), 3000));
        key (KeyEvent.VK_ESCAPE);
        assertEquals (0, get (screen, "activePart"));
    }

    /** @return an event of the left mouse button on the screen */
    private static MouseEvent mouse (int id)
    {
        // Left button at (5, 5) of the screen, with no modifiers and one click.
        return new MouseEvent (screen, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1);
    }

    /** Cooperative: no player steps onto the other; only the two tiles under them left solves
     * the level; neither able to move fails it.
    */
    @Test
    public void cooperativeRules() throws Exception
    {
        play (set (true, level ("AB1"), level ("A1B1")), 1, false);
        // Right is refused because player 2 stands on the next tile. D moves player 2 onto the
        // free tile, leaving only the two tiles under them.
        assertEquals (-1, move (KeyEvent.VK_RIGHT));
        assertEquals (8, move (KeyEvent.VK_D));
        next();
        // In "A1B1" player 2 steps left beside player 1. The tile at x 3 is left and neither can
        // move, so the level fails.
        assertEquals (10, move (KeyEvent.VK_A));
    }

    /** ONE PLAYER > NORMAL without progress starts level 1 of the default set; its piles rise,
     * an arrow moves the player and takes a tile, Escape returns to the menu.
    */
    @Test
    public void menuStartsNormalGame() throws Exception
    {
        File progress = File.createTempFile ("progress", null);
        // Deleting the temp file leaves no progress, so NORMAL starts at level 1.
        progress.delete();
        ProgressHandler.setProgressFilePath (progress.getPath());
        Menu menu = (Menu) get (screen, "menu");
        onEdt (() -> { message.cancel(); return null; });
        assertTrue (waitFor (() -> (int) peek (screen, "messageStatus") == 0, 5000));
        onEdt (() -> { menu.setMenu (Menu.MENU_ONEP, 0); return null; });
        key (KeyEvent.VK_ENTER);
        assertEquals (1, get (screen, "activePart"));
        assertTrue (waitFor (() -> !game.levelHasNotStarted() && (int) peek (screen, "messageStatus") == 0, 5000));

        Level level = game.getLevelSet().getLevel (0);
        Point start = level.getStart (0);
        int[][] steps = {{KeyEvent.VK_LEFT, -1, 0}, {KeyEvent.VK_RIGHT, 1, 0}, {KeyEvent.VK_UP, 0, -1}, {KeyEvent.VK_DOWN, 0, 1}};
        int tiles = (int) call (game, "tilesLeft");
        // The first direction with a tile inside the 15 x 15 grid is taken, so the key must take
        // exactly one tile.
        for (int[] step : steps)
        {
            int x = start.x + step[1], y = start.y + step[2];
            if (x >= 0 && y >= 0 && x < 15 && y < 15 && level.getTiles()[x][y] > 0)
            {
                key (step[0]);
                break;
            }
        }
        assertEquals (tiles - 1, call (game, "tilesLeft"));
        key (KeyEvent.VK_ESCAPE);
        assertEquals (0, get (screen, "activePart"));
    }

    /** One player: refused moves change nothing, the pile left loses its top tile, the last
     * tile under the player solves the level, no move left fails it, and R restarts it.
    */
    @Test
    public void onePlayerRules() throws Exception
    {
        play (set (false, level ("A2", ".1"), level ("1A1", "..1")), 0, false);
        // A is at (0, 0), 2 at (1, 0), 1 at (1, 1). Left leaves the grid, Down hits an empty cell,
        // and D has no player 2.
        assertEquals (-1, move (KeyEvent.VK_LEFT));
        assertEquals (-1, move (KeyEvent.VK_DOWN));
        assertEquals (-1, move (KeyEvent.VK_D));
        // Right empties (0, 0), so Left is then refused. Down lowers (1, 0) to 1 and Up empties
        // (1, 1), leaving only the tile under the player.
        assertEquals (5, move (KeyEvent.VK_RIGHT));
        assertEquals (-1, move (KeyEvent.VK_LEFT));
        assertEquals (5, move (KeyEvent.VK_DOWN));
        assertEquals (8, move (KeyEvent.VK_UP));
        assertEquals ("Level 1 solved!", lines()[0]);
        next();
        // Right then Down strands the tile at (0, 0) with no move left, which fails the level.
        // After next, all four tiles are back.
        assertEquals (5, move (KeyEvent.VK_RIGHT));
        assertEquals (10, move (KeyEvent.VK_DOWN));
        next();
        assertEquals (4, call (game, "tilesLeft"));
        assertEquals (10, move (KeyEvent.VK_R));
    }

    /** Losing the last life to the clock ends the game from the timer, and the score goes to
     * the highscores screen.
    */
    @Test
    public void timeOutOnLastLife() throws Exception
    {
        onEdt (() ->
        {
            // Challenge with one life and no moves, so only the clock can end the level.
            game.setLevelSet (set (false, level ("A1")), 0, true, null);
            game.setLives (1, null);
            return null;
        });
        call (screen, "setActivePart", 1, true);
        // The game must reach the state shown with "Game over" from its timer alone, within 12 s.
        assertTrue (waitFor (() -> game.getState() == 6, 12000));
        assertEquals ("Game over", lines()[0]);
        assertTrue (waitFor (() -> (int) peek (screen, "activePart") == 3, 6000));
    }

    /** Solving the level of a milestone saves it and unlocks its feature, which the level's
     * intro and result messages tell.
    */
    @Test
    public void unlockAtMilestone() throws Exception
    {
        File progress = File.createTempFile ("progress", null);
        progress.delete();
        ProgressHandler.setProgressFilePath (progress.getPath());
        // Level 29 is reached, so solving the 30th, index 29, moves progress to 30, the level that
        // unlocks Challenge Mode.
        ProgressHandler.setReachedLevel (29, false);
        Level[] levels = new Level[30];
        for (int i = 0; i < levels.length; i++)
            levels[i] = level ("A1");
        play (set (false, levels), 0, false);
        onEdt (() ->
        {
            // Unlocking is enabled before setLevel so the level's intro names the feature it will
            // unlock.
            game.enableUnlocking();
            game.setLevel (29);
            return null;
        });
        assertEquals ("Complete this level to unlock Challenge Mode", lines()[1]);
        rise();
        assertEquals (7, move (KeyEvent.VK_RIGHT));
        assertEquals ("Challenge Mode unlocked!", lines()[1]);
        assertEquals (30, ProgressHandler.getReachedLevel (false));
        assertTrue (ProgressHandler.areaUnlocked (ProgressHandler.ONEP_CHALLENGE));
    }

    /** Versus alternate: the players take turns, and one with no move passes. */
    @Test
    public void versusAlternate() throws Exception
    {
        play (set (true, level ("A1B11")), 3, false);
        assertEquals (-1, move (KeyEvent.VK_D));
        assertEquals (5, move (KeyEvent.VK_RIGHT));
        assertEquals (-1, move (KeyEvent.VK_LEFT));
        // After player 2 moves to (3, 0), player 1 at (1, 0) has no tile beside it and passes, so
        // player 2 moves again. Tiles taken: 1 against 2.
        assertEquals (5, move (KeyEvent.VK_D));
        assertEquals (7, move (KeyEvent.VK_D));
        assertEquals ("Player 2 wins the set 1 - 2!", lines()[1]);
    }

    /** Versus simultaneous: each tile a player takes counts for that player, the round ends
     * when neither can move and goes to the higher count, and the rounds add up.
    */
    @Test
    public void versusSimultaneous() throws Exception
    {
        play (set (true, level ("A11.B1"), level ("B1A")), 2, false);
        // Player 1 takes (0, 0) and (1, 0), and player 2 takes (4, 0). No one can move, so the
        // round goes 2 - 1.
        assertEquals (5, move (KeyEvent.VK_RIGHT));
        assertEquals (5, move (KeyEvent.VK_RIGHT));
        assertEquals (8, move (KeyEvent.VK_D));
        assertEquals ("Player 1 wins the round 2 - 1!", lines()[0]);
        next();
        // In "B1A" player 2 takes (0, 0) and stands beside player 1, so neither can move. The
        // round's 0 - 1 makes the set 2 - 2.
        assertEquals (7, move (KeyEvent.VK_D));
        assertEquals ("Player 2 wins the round 0 - 1!", lines()[0]);
        assertEquals ("The set is a draw 2 - 2!", lines()[1]);
    }
}
