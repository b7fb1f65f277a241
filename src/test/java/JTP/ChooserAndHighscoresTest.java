package JTP;

import static JTP.TestKit.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level chooser's open levels and the highscore tables; the chooser's test ends in a
 * game, so it runs last.
*/
@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class ChooserAndHighscoresTest
{
    /** The screen's menu. */
    private static Menu menu;

    /** Starts the game. */
    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
        menu = (Menu) get (screen, "menu");
    }

    /** With progress, ONE PLAYER > NORMAL opens the chooser on the next unsolved level, only
     * open levels can be chosen and Enter plays the chosen one; a custom set is all open.
    */
    @Test
    public void levelChooserOpensSolvedLevelsAndTheNext() throws Exception
    {
        // Reached level 3 leaves index 3 as the only unsolved open level, so the chooser starts
        // there and RIGHT cannot pass it.
        ProgressHandler.setReachedLevel (3, false);
        onEdt (() -> { menu.setMenu (Menu.MENU_ONEP, 0); return null; });
        key (KeyEvent.VK_ENTER);
        assertEquals (4, get (screen, "activePart"));
        LevelChooser chooser = (LevelChooser) get (screen, "levelChooser");
        assertEquals (3, chooser.getChosenLevel());
        key (KeyEvent.VK_RIGHT);
        assertEquals (3, chooser.getChosenLevel());
        key (KeyEvent.VK_LEFT);
        // LEFT moves to index 2, which Enter then plays.
        key (KeyEvent.VK_ENTER);
        assertEquals (1, get (screen, "activePart"));
        assertEquals (2, get (get (screen, "gamePlayer"), "levelIndex"));

        onEdt (() ->
        {
            // A custom set opens all its levels, so the chooser starts on the last one, index 2.
            // Two LEFTs reach index 0, and a third LEFT is refused.
            chooser.setCustomLevelSet (set (false, level ("A1"), level ("A1"), level ("A1")), false);
            chooser.setLevelSet (2);
            return null;
        });
        assertEquals (2, chooser.getChosenLevel());
        assertEquals (0, chooser.keyResult (KeyEvent.VK_LEFT));
        assertEquals (0, chooser.keyResult (KeyEvent.VK_LEFT));
        assertEquals (-1, chooser.keyResult (KeyEvent.VK_LEFT));
        assertEquals (5, chooser.keyResult (KeyEvent.VK_ESCAPE));
    }

    /** A score that makes the table takes a typed name of at most 15 letters, saved on Enter
     * and read back, and kept when a later save fails; a score too low for a full table only
     * shows it, and Escape returns to the menu with HIGHSCORES highlighted.
    */
    @Test
    public void enteredHighscoreIsSaved() throws Exception
    {
        Highscores highscores = (Highscores) get (screen, "highscores");
        highscores.dealWithScore (false, 50);
        assertEquals (4, highscores.keyTypedResult ('A'));
        assertEquals (-1, highscores.keyTypedResult ('!'));
        // Together with 'A' these offer 17 letters. Only A to O are kept (15), and the Backspace
        // below removes O, leaving the 14 letters checked below.
        for (char c : "BCDEFGHIJKLMNOPQ".toCharArray())
            highscores.keyTypedResult (c);
        assertEquals (2, highscores.keyResult (KeyEvent.VK_BACK_SPACE, screen));
        assertEquals (1, highscores.keyResult (KeyEvent.VK_ENTER, screen));
        Progress progress = ProgressHandler.loadProgress();
        assertEquals ("ABCDEFGHIJKLMN", progress.getNames (false)[0]);
        assertEquals (50, progress.getScores (false)[0]);
        // The anonymous subclass holds a plain Object, so writing it fails with
        // NotSerializableException, an IOException, and the progress saved before stays readable.
        assertThrows (IOException.class, () -> ProgressHandler.saveProgress (new Progress()
        {
            /** Not serializable, so the write fails. */
            Object unsaved = new Object();
        }));
        assertEquals (50, ProgressHandler.loadProgress().getScores (false)[0]);

        // Fills the cooperative table with scores 100 down to 91, so 90 is too low for the full
        // table and no name can be typed.
        for (int i = 0; i < Progress.TABLE_SIZE; i++)
        {
            progress.getNames (true)[i] = "P" + i;
            progress.getScores (true)[i] = 100 - i;
        }
        ProgressHandler.saveProgress (progress);
        ProgressHandler.setReachedLevel (30, false);
        highscores.dealWithScore (true, 90);
        assertEquals (-1, highscores.keyTypedResult ('X'));
        // Button 3 of the main menu is HIGHSCORES, which Escape must leave highlighted.
        onEdt (() -> { menu.setMenu (Menu.MENU_MAIN, 3); return null; });
        key (KeyEvent.VK_ENTER);
        assertEquals (3, get (screen, "activePart"));
        key (KeyEvent.VK_ESCAPE);
        assertEquals (0, get (screen, "activePart"));
        assertEquals (3, get (menu, "activeButton"));
    }
}
