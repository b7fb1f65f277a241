package JTP;

import static JTP.TestKit.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** Editing level sets, saving them, and testing a level in the game. */
public class EditorTest
{
    /** The screen's editor. */
    private static Editor editor;

    /** Starts the game. */
    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
        editor = (Editor) get (screen, "editor");
    }

    /** Opens a set file in the editor as the menu does. */
    private static void open (String fileName) throws Exception
    {
        assertTrue (IO.editorLoadLevelSet (editor, fileName, null, screen, null));
        call (screen, "setActivePart", 2, false);
    }

    /** Points the mouse at cell (x, y) of the grid. */
    private static void hover (int x, int y) throws Exception
    {
        Point cell = ((TilePainter) get (screen, "tPainter")).cellLocation (x, y);
        onEdt (() -> editor.updateUI (new Point (cell.x + 20, cell.y + 20)));
    }

    /** Presses and releases a mouse button where the mouse points; returns the click's result. */
    private static int click (int button) throws Exception
    {
        return onEdt (() ->
        {
            editor.mousePressed (button);
            return editor.clickResult (button, screen);
        });
    }

    /** Clicks one of the editor's buttons. */
    private static int clickButton (int index) throws Exception
    {
        Rectangle r = ((Rectangle[]) get (editor, "buttons"))[index];
        onEdt (() -> editor.updateUI (center (r)));
        return click (MouseEvent.BUTTON1);
    }

    /** A new set asks the player count; clicks, drags and keys edit the grid and place the
     * starts on tiles; NEW and DEL add and delete levels; SAVE writes what loads back.
    */
    @Test
    public void editingIsSavedAndLoadedBack() throws Exception
    {
        // The file is deleted at once so its path names no file; opening it then starts a new set,
        // which asks the player count.
        File file = File.createTempFile ("edited", ".dat");
        file.delete();
        file.deleteOnExit();
        // The answer is armed before open, which shows the player-count dialog.
        answer ("Two");
        open (file.getPath());

        // Two left clicks and a right click on (2, 3), then a left drag onto (3, 3), must leave
        // heights 2 and 1 there, as the saved set checks.
        hover (2, 3);
        assertEquals (-1, click (MouseEvent.BUTTON1));
        click (MouseEvent.BUTTON1);
        click (MouseEvent.BUTTON3);
        // The button is pressed but not released, so moving to (3, 3) is a drag, which must ask
        // for a redraw before the release.
        onEdt (() -> editor.mousePressed (MouseEvent.BUTTON1));
        hover (3, 3);
        assertTrue (editor.redrawWanted());
        onEdt (() -> editor.clickResult (MouseEvent.BUTTON1, screen));

        // Keys act on the cell under the mouse. Right moves it to (4, 3), which is still empty, so
        // the start of player 1 is refused there.
        assertEquals (1, editor.keyResult (KeyEvent.VK_RIGHT, screen));
        assertEquals (-1, editor.keyResult (KeyEvent.VK_1, screen));
        for (int i = 0; i < 5; i++)
            editor.keyResult (KeyEvent.VK_SPACE, screen);
        // Five spaces raise (4, 3) to 5 and the sixth is refused; the start then goes on the
        // raised tile.
        assertEquals (-1, editor.keyResult (KeyEvent.VK_SPACE, screen));
        assertEquals (1, editor.keyResult (KeyEvent.VK_1, screen));
        // Left moves back to (3, 3), the dragged tile, for the start of player 2.
        editor.keyResult (KeyEvent.VK_LEFT, screen);
        assertEquals (1, editor.keyResult (KeyEvent.VK_2, screen));

        // Button indices follow the editor's buttons array. After these clicks the file must hold
        // two levels, with the edited grid as level 0.
        clickButton (4);
        clickButton (4);
        assertEquals (1, clickButton (5));
        assertEquals (1, clickButton (2));
        assertEquals (-1, clickButton (2));
        assertEquals (1, clickButton (6));

        // Starts are grid points (x, y), in the same order as tiles[x][y].
        LevelSet saved = LevelSet.load (file.getPath());
        assertTrue (saved.isTwoPlayer());
        assertEquals (2, saved.getSize());
        int[][] tiles = saved.getLevel (0).getTiles();
        assertEquals (2, tiles[2][3]);
        assertEquals (1, tiles[3][3]);
        assertEquals (5, tiles[4][3]);
        assertEquals (new Point (4, 3), saved.getLevel (0).getStart (0));
        assertEquals (new Point (3, 3), saved.getLevel (0).getStart (1));
    }

    /** TEST with a start missing tells so; T plays the level in the game, and Escape or
     * solving it returns to the editor.
    */
    @Test
    public void testModeRoundTrip() throws Exception
    {
        File file = File.createTempFile ("test", ".dat");
        file.deleteOnExit();
        set (false, level ("11")).save (file.getPath());
        open (file.getPath());
        // Level "11" has no start, so T must refuse to test and show this message.
        AtomicReference<String> dialog = answer ("OK");
        key (KeyEvent.VK_T);
        assertEquals ("Place the start of player 1 first.", dialog.get());

        // Right from A onto the one other tile leaves only the tile under the player. That solves
        // the level and ends test mode, as Escape does.
        set (false, level ("A1")).save (file.getPath());
        open (file.getPath());
        GamePlayer game = (GamePlayer) get (screen, "gamePlayer");
        for (int exitKey : new int[] {KeyEvent.VK_ESCAPE, KeyEvent.VK_RIGHT})
        {
            // T is sent only once messageStatus is 0, both after opening and after the previous
            // run ended.
            assertTrue (waitFor (() -> (int) peek (screen, "messageStatus") == 0, 5000));
            key (KeyEvent.VK_T);
            assertEquals (1, get (screen, "activePart"));
            assertTrue (game.testModeActive());
            // The exit key is sent only after the piles have risen and no message shows, so it
            // reaches the running level.
            assertTrue (waitFor (() -> !game.levelHasNotStarted() && (int) peek (screen, "messageStatus") == 0, 5000));
            key (exitKey);
            assertEquals (2, get (screen, "activePart"));
        }
        assertEquals (1, editor.getTestSet().getLevel (0).getTiles()[1][0]);
    }
}
