package JTP;

import static JTP.TestKit.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The started game: its default sets, the menu driven by keys and clicks, locked choices
 * and the key handler's rules.
*/
public class ScreenTest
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

    /** The start loads the four default sets. */
    @Test
    public void startLoadsDefaultSets() throws Exception
    {
        // Set 0 is one-player with 100 levels. Sets 1 to 3 are two-player, and set 1 has 20
        // levels.
        LevelSet[] sets = (LevelSet[]) get (screen, "defaultSets");
        assertEquals (100, sets[0].getSize());
        assertFalse (sets[0].isTwoPlayer());
        assertEquals (20, sets[1].getSize());
        assertTrue (sets[1].isTwoPlayer() && sets[2].isTwoPlayer() && sets[3].isTwoPlayer());
    }

    /** Up and Down select and wrap, Enter opens a sub-menu, Escape returns to the entry that
     * led there; clicks open and leave sub-menus.
    */
    @Test
    public void menuKeysAndClicks() throws Exception
    {
        onEdt (() -> { menu.setMenu (0, null); return null; });
        key (KeyEvent.VK_UP);
        assertEquals (0, get (menu, "activeButton"));
        // Up from entry 0 wraps to the last entry, 5.
        key (KeyEvent.VK_UP);
        assertEquals (5, get (menu, "activeButton"));
        key (KeyEvent.VK_DOWN);
        // Two Downs wrap from 5 to 0 and then 1. Enter there opens MENU_TWOP, and Escape comes
        // back to entry 1.
        key (KeyEvent.VK_DOWN);
        key (KeyEvent.VK_ENTER);
        assertEquals (Menu.MENU_TWOP, get (menu, "activeMenu"));
        key (KeyEvent.VK_ESCAPE);
        assertEquals (Menu.MENU_MAIN, get (menu, "activeMenu"));
        assertEquals (1, get (menu, "activeButton"));

        Rectangle[][] buttons = (Rectangle[][]) get (menu, "buttonLocations");
        // These clicks go through a Robot, so the window must be showing on a real display.
        click (center (buttons[Menu.MENU_MAIN][0]));
        assertEquals (Menu.MENU_ONEP, get (menu, "activeMenu"));
        click (center (buttons[Menu.MENU_ONEP][3]));
        assertEquals (Menu.MENU_MAIN, get (menu, "activeMenu"));
    }

    /** Without progress a locked choice shows its message over the menu; Space closes it. */
    @Test
    public void lockedChoiceShowsMessage() throws Exception
    {
        onEdt (() -> { menu.setMenu (Menu.MENU_MAIN, 3); return null; });
        // Entry 3 of the main menu is locked without progress. Enter shows a message and stays on
        // the menu.
        key (KeyEvent.VK_ENTER);
        assertEquals (1, get (screen, "messageStatus"));
        assertEquals (0, get (screen, "activePart"));
        key (KeyEvent.VK_SPACE);
        assertEquals (0, get (screen, "messageStatus"));
    }

    /** A press of a held key is dropped where repeats are off, and deactivation forgets held
     * keys.
    */
    @Test
    public void keyRepeatsAndDeactivation() throws Exception
    {
        onEdt (() -> { menu.setMenu (Menu.MENU_ONEP, 0); return null; });
        onEdt (() ->
        {
            KeyEvent down = new KeyEvent (screen, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                          KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
            // The release goes to the screen, not straight to the handler. Only one step is taken,
            // from entry 0 to 1, and a key still counts as down.
            screen.getKeyHandler().keyPressed (down);
            screen.keyReleased (down);
            screen.getKeyHandler().keyPressed (down);
            return null;
        });
        assertEquals (1, get (menu, "activeButton"));
        assertTrue (screen.getKeyHandler().keyDown());
        onEdt (() -> { screen.handleDeactivation(); return null; });
        assertFalse (screen.getKeyHandler().keyDown());
    }
}
