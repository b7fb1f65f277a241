package JTP;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;

import javax.swing.Timer;

/** Passes key input on to the screen, for the menus (mode 0), one player games
 * (mode 1) or two player games (mode 2).
*/
public class KeyHandler implements KeyListener
{
    /** Milliseconds between automatic moves. */
    private static final int autoMoveDelay = 120;

    /** The screen that gets the keys. */
    private Screen screen;

    /** 0 menus, 1 one player game, 2 two player game. */
    private int mode = 0;

    /** True when a press of a key that is held is passed on. */
    private boolean repeatsAllowed = false;

    /** Codes of the keys held down. */
    private HashSet<Integer> heldKeys = new HashSet<Integer>();

    /** True when the next Space press is passed on in a game. */
    private boolean spaceEnabled = false;

    /** Sends the game an automatic move (code 4) each tick, so that a move the screen drops is
     * followed by the next; stops once the game is left or has no automatic moves left.
    */
    private Timer autoMoves = new Timer (autoMoveDelay, new ActionListener()
    {
        @Override
        public void actionPerformed (ActionEvent e)
        {
            // The timer stops itself once play returns to the menus or no automatic moves remain;
            // autoStart starts it again.
            if (mode == 0 || !screen.automaticMovesLeft())
                autoMoves.stop();
            else
                screen.keyPressedGame (4, 0, System.currentTimeMillis());
        }
    });

    /** Creates the handler for screen. */
    public KeyHandler (Screen screen)
    {
        this.screen = screen;
    }

    /** Passes a press on, unless it is a dropped repeat, player 2's key in a one player game,
     * or Space in a game other than the one press after enableSpaceKey.
    */
    @Override
    public void keyPressed (KeyEvent e)
    {
        int code = e.getKeyCode();
        // add returns false for a key that is already held, so an auto-repeat press is dropped
        // unless repeats are allowed.
        if (!heldKeys.add (code) && !repeatsAllowed)
            return;
        if (mode == 0)
        {
            screen.keyPressedNormal (e);
            return;
        }
        if (code == KeyEvent.VK_SPACE)
        {
            // Space is ignored in games unless enableSpaceKey was called. It passes once, then is
            // blocked again.
            if (!spaceEnabled)
                return;
            spaceEnabled = false;
        }
        // In one player games W, A, S and D belong to player 2 and are dropped.
        if (mode == 2 || (code != KeyEvent.VK_W && code != KeyEvent.VK_A &&
                          code != KeyEvent.VK_S && code != KeyEvent.VK_D))
            screen.keyPressedGame (code, e.getModifiersEx(), e.getWhen());
    }

    /** Forgets the key and passes the release on. */
    @Override
    public void keyReleased (KeyEvent e)
    {
        // Every release is forgotten and passed on, even for a press that was dropped.
        heldKeys.remove (e.getKeyCode());
        screen.keyReleased (e);
    }

    /** Passes a typed key on. */
    @Override
    public void keyTyped (KeyEvent e)
    {
        screen.keyTyped (e);
    }

    /** Sets the mode and whether held keys repeat. */
    public void setMode (int mode, boolean repeatsAllowed)
    {
        this.mode = mode;
        this.repeatsAllowed = repeatsAllowed;
    }

    /** @return true while a key is held */
    public boolean keyDown()
    {
        return !heldKeys.isEmpty();
    }

    /** Forgets the held keys. */
    public void reset()
    {
        // Without this, a key whose release was never seen stays held: its next press counts as a
        // repeat, and keyDown stays true.
        heldKeys.clear();
    }

    /** Lets the next Space press through, so that it can close the message on screen. */
    public void enableSpaceKey()
    {
        spaceEnabled = true;
    }

    /** Starts the automatic moves, if the game has any left and they are not already coming. */
    public void autoStart()
    {
        if (screen.automaticMovesLeft() && !autoMoves.isRunning())
            autoMoves.start();
    }
}
