package JTP;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** Controls user interaction in the game's menus.
*/
public class Menu
{
    // constants returned by clickResult() and keyResult():

    /* returned when the selected button was moved within
     * the current menu.
    */
    public static final int MENU_MOVED = -3;
    
    /* returned when the result of a button press was
     * an action that switches the menu (ie. From main menu
     * to One Player menu)
    */
    public static final int MENU_CHANGED = -2;

    /** Returned when nothing useful happened. */
    public static final int NONE = -1;

    /** Main menu: One Player */
    public static final int MAIN_ONEP = 0;

    /** Main menu: Two Player */
    public static final int MAIN_TWOP = 1;

    /** Main menu: Editor */
    public static final int MAIN_EDITOR = 2;

    /** Main menu: Highscores */
    public static final int MAIN_HIGHSCORES = 3;

    /** Main menu: Help */
    public static final int MAIN_HELP = 4;

    /** Main menu: Exit */
    public static final int MAIN_EXIT = 5;

    /** One Player menu: Normal */
    public static final int ONEP_NORMAL = 6;

    /** One Player menu: Challenge */
    public static final int ONEP_CHALLENGE = 7;

    /** One Player menu: Load */
    public static final int ONEP_LOAD = 8;

    /** Back: Return to main menu */
    public static final int ONEP_BACK = 9;

    /** Two Player menu: Cooperative */
    public static final int TWOP_COOP = 10;

    /** Two Player menu: Versus */
    public static final int TWOP_VS = 11;

    /** Back: Return to main menu */
    public static final int TWOP_BACK = 12;

    /**
     * The numbering continues the flat sequence: each menu's first ID equals the total number of
     * menuStrings entries in all earlier menus. For example, the cooperative menu starts at 6+4+3
     * = 13.
     */
    public static final int TWOP_COOP_NORMAL = 13;
    public static final int TWOP_COOP_CHALLENGE = 14;
    public static final int TWOP_COOP_LOAD = 15;
    public static final int TWOP_COOP_BACK = 16;

    /**
     * The versus menu IDs start at 13+4 = 17.
     */
    public static final int TWOP_VS_SIM = 17;
    public static final int TWOP_VS_ALT = 18;
    public static final int TWOP_VS_LOAD = 19;
    public static final int TWOP_VS_BACK = 20;

    /**
     * The editor menu IDs start at 17+4 = 21.
     */
    public static final int EDITOR_NEW = 21;
    public static final int EDITOR_LOAD = 22;
    public static final int EDITOR_BACK = 23;

    // constants for the menu indexes:
    public static final int MENU_MAIN = 0;
    /**
     * These values are row indexes into menuStrings and buttonLocations, so they must match the
     * row order there.
     */
    public static final int MENU_ONEP = 1;
    public static final int MENU_TWOP = 2;
    public static final int MENU_TWOP_COOP = 3;
    public static final int MENU_TWOP_VS = 4;
    public static final int MENU_EDITOR = 5;

    /**
     * Both the button ID constants and menuButtonOffset() depend on the order and length of these
     * rows, so any reordering must renumber the constants too.
     */
    private static final String[][] menuStrings =
    {
        {"ONE PLAYER", "TWO PLAYER", "EDITOR", "HIGHSCORES", "HELP", "EXIT"}, // main menu items
        {"NORMAL", "CHALLENGE", "LOAD", "BACK"},  // one player mode menu items
        {"COOPERATIVE", "VERSUS", "BACK"},        // two player mode menu items
        {"NORMAL", "CHALLENGE", "LOAD", "BACK"},  // two player cooperative mode menu items
        {"SIMULTANEOUS", "ALTERNATE", "LOAD", "BACK"}, // two player versus menu items
        {"NEW", "LOAD", "BACK"}                   // editor menu items
    };

    // graphical position of each button at every menu
    private Rectangle[][] buttonLocations;

    // screen "layout"
    private ScreenFrames frames;

    // painter used for drawing the buttons
    private TilePainter tPainter;

    /* Last button that user pressed (if he didn't let go of it, that is).
     * If mouse was pressed on one button and let go when on another,
     * the click is discarded.
    */
    private int pressedButton = -1;

    // currently highlighted button
    private int activeButton = -1;

    // menu where we're on
    private int activeMenu = MENU_MAIN;

    // previously highlighted button
    private int oldButton = -1;

    /* true if last update was triggered with keyboard input.
     * On this case we need to let at least one mouse update
     * through to know what the cursor is on.
    */
    private boolean lastUpdateWasKeyPress;

    /**
     * Button rectangles are computed once here, using the frames' tile size and draw area at
     * construction time.
     */
    public Menu (ScreenFrames frames, TilePainter tPainter, int topRowY, int gapBetweenButtons)
    {
        this.frames = frames;
        this.tPainter = tPainter;
        // Must run after frames is assigned, because the layout reads its tile size and offsets.
        setButtonLocations (topRowY, gapBetweenButtons);
    }

    /** Checks which button the mouse is currently located on and updates the screen if necessary.
     * @param mousePos point where the mouse is
     * @return locations of the buttons that should be redrawn
    */
    public Rectangle updateUI (Point mousePos)
    {
        // Without a cursor position there is nothing to hit-test.
        if (mousePos == null)
            return null;
        
        // -1 means the cursor is not on any button in the active menu.
        int newButton = getActiveButton (mousePos);

        // after a key press, ignore mouse updates until the cursor is on a button
        if (lastUpdateWasKeyPress)
        {
            // A mouse update that lands on no button is discarded so that it does not clear the
            // selection made with the keys.
            if (newButton != -1)
                lastUpdateWasKeyPress = false;
            else
                return null;
        }

        // set the new button (cursor) active
        oldButton = activeButton;
        // oldButton keeps the previous highlight so drawUpdate() can un-highlight it.
        activeButton = newButton;

        // While a press is held, only the pressed button can be highlighted; moving off it clears
        // the highlight.
        if (pressedButton != -1 && activeButton != pressedButton)
            activeButton = -1;

        // is the previous button the same as the current one?
        if (oldButton == activeButton)
            return null; // no need to redraw anything
        else
        {
            // The returned rectangle covers only the buttons whose highlight changed; when both
            // changed, it is the union of the two.
            if (oldButton == -1)
                return buttonLocations[activeMenu][activeButton];
            else if (activeButton == -1)
                return buttonLocations[activeMenu][oldButton];
            else // we changed from a button to another
                return buttonLocations[activeMenu][activeButton].union (buttonLocations[activeMenu][oldButton]);
        }
    }

    /** Tell Menu that last update was triggered with keyboard input, and not with the mouse.
    */
    protected void setLastUpdateAsKey()
    {
        // The next mouse update is then ignored until the cursor is on a button.
        lastUpdateWasKeyPress = true;
    }

    /** Returns current button the mouse is hovering on.
     * @param mousePos current mouse position, should not be null.
     * @return index of the hovered button in the current menu,
     * or -1 if the mouse wasn't pointing at any button.
    */
    private int getActiveButton (Point mousePos)
    {
        // The first rectangle that contains the point wins.
        int buttonIndex = -1;

        // check all buttons and see which one is hovered
        for (int i = 0; i < buttonLocations[activeMenu].length; i++)
        {
            if (buttonLocations[activeMenu][i].contains (mousePos))
            {
                buttonIndex = i;
                break;
            }
        }

        return buttonIndex;
    }

    /** Checks what was clicked and returns a value associated with the item.
     * This may also set the active menu, depending on the associated value!
     *
     * @param mousePos cursor position
     * @return one of the button constants declared in this class,
     * MENU_CHANGED or NONE
    */
    public int clickResult (Point mousePos)
    {
        // NONE here means the release does not count as a click.
        int buttonID = NONE;

        // a key has first been pressed 
        if (lastUpdateWasKeyPress)
        {
            // The first click after keyboard use hit-tests again, because the stored activeButton
            // came from the keys.
            lastUpdateWasKeyPress = false;
            activeButton = getActiveButton (mousePos);

            // if we pressed "nothing", just notify the screen to redraw
            if (activeButton == -1)
            {
                // Clears any pending press so that a later release cannot count as a click.
                pressedButton = activeButton;
                // Returned only to force a redraw; no menu actually changed.
                return MENU_CHANGED;
            }
        }

        // ignore any button release that did not have a prior mouse press
        // and the mouse was not released on the same button the press was
        if (pressedButton == -1 || pressedButton != activeButton)
            buttonID = NONE;
        else // we have a click!
            buttonID = activeButton + menuButtonOffset (activeMenu);

        // make sure there's no percieved button press
        pressedButton = -1;

        // MAIN_EDITOR is included here but is returned before the menu can switch.
        if (isMenuChanger (buttonID)) // check if user has just returned back to menu or is going to another one
        {
            // IDs not listed here still end up returning MENU_CHANGED.
            switch (buttonID)
            {
                // main menu and its subs
                case MAIN_ONEP:
                    // The new menu's highlight follows the cursor position.
                    setMenu (MENU_ONEP, mousePos);
                    break;
                case MAIN_TWOP:
                    setMenu (MENU_TWOP, mousePos);
                    break;
                case ONEP_BACK:
                case TWOP_BACK:
                case EDITOR_BACK:
                    setMenu (MENU_MAIN, mousePos);
                    break;

                // two player mode's submenus
                case TWOP_COOP:
                    setMenu (MENU_TWOP_COOP, mousePos);
                    break;
                case TWOP_VS:
                    setMenu (MENU_TWOP_VS, mousePos);
                    break;
                case TWOP_COOP_BACK:
                case TWOP_VS_BACK:
                    setMenu (MENU_TWOP, mousePos);
                    break;

                // the editor is handled by the caller
                case MAIN_EDITOR:
                    // Returns without changing the menu, so the caller decides whether the editor
                    // opens.
                    return MAIN_EDITOR;
            }

            // let the screen know it needs to refresh
            buttonID = MENU_CHANGED;
        }

        // Otherwise this is a global button ID or NONE.
        return buttonID;
    }

    /** Records the pressed button when a mouse button is pressed.
    */
    public void mousePressed (int button, Point mousePos)
    {
        // a key has first been pressed
        if (lastUpdateWasKeyPress)
        {
            // update the screen when we switch from keyboard to mouse control
            updateUI (mousePos);
        }

        // remember the button under the cursor on a left mouse press
        if (button == MouseEvent.BUTTON1)
            pressedButton = activeButton;
    }
    
    /** Runs when user uses a key that's specific to Menu. Returns an indicator of what to do next,
     * either a button id (take action based on it), or MENU_MOVED/MENU_CHANGED if the selection
     * moved or user has moved to a different menu.
     * Returns NONE if the key doesn't correspond to a menu action.
    */
    public int keyResult (int keyCode)
    {
        // record this update as a key press update
        lastUpdateWasKeyPress = true;

        /* do not let keys pass without any button selected unless
         * it's <code>down</code> or <code>up</code>, which select the first button
        */
        if (activeButton == -1)
        {
            // With nothing selected, either arrow key selects the first button without moving on
            // from it.
            if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP)
            {
                activeButton = 0; // select the first button
                return MENU_MOVED;
            }

            // allow pressing F9 on any menu state and escape
            // (goes to the previous menu if we're not on the topmost one)
            else if (keyCode != KeyEvent.VK_F9 &&
                     !(keyCode == KeyEvent.VK_ESCAPE && activeMenu > MENU_MAIN))
                return NONE;
        }

        // Reached with activeButton at -1 only for F9, or for Escape outside the main menu.
        switch (keyCode)
        {
            case KeyEvent.VK_ENTER:
                // The local index plus the menu's offset gives the global constant. For example,
                // the second button (1) in the one player menu (offset 6) gives ONEP_CHALLENGE
                // (7).
                int buttonID = activeButton + menuButtonOffset (activeMenu);

                // Unlike clickResult, keyboard menu changes choose the button to highlight.
                if (isMenuChanger (buttonID))
                {
                    switch (buttonID)
                    {
                        // main menu and its subs
                        case MAIN_ONEP:
                            // Entering a submenu highlights its first entry.
                            setMenu (MENU_ONEP, 0);
                            break;
                        case MAIN_TWOP:
                            setMenu (MENU_TWOP, 0);
                            break;
                        case ONEP_BACK:
                            // Going back highlights the main menu entry the user came from.
                            setMenu (MENU_MAIN, MAIN_ONEP);
                            break;
                        case TWOP_BACK:
                            setMenu (MENU_MAIN, MAIN_TWOP);
                            break;
                        case EDITOR_BACK:
                            // move the cursor to the editor button
                            setMenu (MENU_MAIN, MAIN_EDITOR);
                            break;

                        // two player mode's submenus
                        case TWOP_COOP:
                            setMenu (MENU_TWOP_COOP, 0);
                            break;
                        case TWOP_VS:
                            setMenu (MENU_TWOP_VS, 0);
                            break;
                        case TWOP_COOP_BACK:
                            setMenu (MENU_TWOP, 0);
                            break;
                        case TWOP_VS_BACK:
                            // Going back from versus highlights VERSUS, which is index 1 in the
                            // two player menu.
                            setMenu (MENU_TWOP, 1);
                            break;
                        case MAIN_EDITOR:
                            // the editor is handled by the caller
                            return MAIN_EDITOR;
                        // Every menu changer is listed above, so this is never reached with a
                        // valid ID.
                        default:
                            break;
                    }
                    // This value tells the caller to redraw the whole menu.
                    return MENU_CHANGED;
                }

                // A button that does not change the menu is reported as its global ID for the
                // caller to act on.
                return buttonID;

            // go back to the parent menu
            case KeyEvent.VK_ESCAPE:
                if (activeMenu == MENU_MAIN)
                {
                    // Escape on the main menu is ignored.
                    return NONE;
                }
                // The highlight is set to the parent menu's button that leads back to the child
                // just left.
                switch (activeMenu)
                {
                    case MENU_ONEP:
                        activeButton = MAIN_ONEP;
                        activeMenu = MENU_MAIN;
                        break;
                    case MENU_TWOP:
                        activeButton = MAIN_TWOP;
                        activeMenu = MENU_MAIN;
                        break;
                    case MENU_TWOP_COOP:
                        activeButton = 0;
                        activeMenu = MENU_TWOP;
                        break;
                    case MENU_TWOP_VS:
                        activeButton = 1;
                        activeMenu = MENU_TWOP;
                        break;
                    case MENU_EDITOR:
                        activeButton = MAIN_EDITOR;
                        activeMenu = MENU_MAIN;
                        break;
                    default:
                        break;
                }
                return MENU_CHANGED;

            // oldButton is recorded so keyUpdateUI() and drawUpdate() can repaint both buttons.
            case KeyEvent.VK_UP:
                oldButton = activeButton;
                // Moving up from the first button wraps around to the last.
                if (activeButton > 0)
                    activeButton--;
                else
                    activeButton = buttonLocations[activeMenu].length - 1; // go to the last button
                // Also reached from the -1 state only through the early return above, so
                // activeButton is at least 0 here.
                return MENU_MOVED;

            // Moving down from the last button wraps around to the first.
            case KeyEvent.VK_DOWN:
                oldButton = activeButton;
                if (activeButton < buttonLocations[activeMenu].length - 1)
                    activeButton++;
                else
                    activeButton = 0; // wrap to the first button
                // In applet mode the main menu has one row fewer, so the wrap point follows the
                // shortened array.
                return MENU_MOVED;

            // exit when we're not in applet mode and user hit F9
            case KeyEvent.VK_F9:
                // Exiting is disabled in applet mode, which is also why the EXIT button is removed
                // there.
                if (!Main.inAppletMode())
                {
                    return MAIN_EXIT;
                }
                // In applet mode F9 falls through to NONE.
                break;
        }

        // all other keys
        return NONE;
    }

    /** Returns Rectangle that should be updated after calling keyResult.
    */
    public Rectangle keyUpdateUI()
    {
        // Assumes activeButton is not -1; keyResult only returns MENU_MOVED or MENU_CHANGED with a
        // button selected, except when Escape is used on the main menu.
        return oldButton != -1 ?
               buttonLocations[activeMenu][activeButton].union (buttonLocations[activeMenu][oldButton]) :
               buttonLocations[activeMenu][activeButton];
    }

    /** Draws only the changed buttons of the menu.
     * This does not draw the frames (use drawAll() to draw those)
    */
    public void drawUpdate (Graphics2D g2d)
    {
        // update the location of active button
        if (oldButton != activeButton)
        {
            // drawMenuButton skips index -1, so a missing old or new highlight draws nothing.
            drawMenuButton (activeButton, true, g2d);
            drawMenuButton (oldButton, false, g2d);
        }
    }

    /** Draws all things menu.
    */
    public void drawAll (Graphics2D g2d)
    {
        // first draw the frames
        frames.drawAll (true, g2d);

        // draw all buttons of the current menu
        for (int i = 0; i < buttonLocations[activeMenu].length; i++)
            drawMenuButton (i, i == activeButton, g2d);
    }

    /** Helper method to determine whether or not a button press leads to another menu.
     */
    private boolean isMenuChanger (int buttonID)
    {
        // Every ID listed must also be handled in the switches in clickResult and keyResult.
        return buttonID == MAIN_ONEP ||
               buttonID == MAIN_TWOP ||
               buttonID == ONEP_BACK ||
               buttonID == TWOP_BACK ||
               buttonID == TWOP_COOP ||
               buttonID == TWOP_COOP_BACK ||
               buttonID == TWOP_VS ||
               buttonID == TWOP_VS_BACK ||
               buttonID == MAIN_EDITOR ||
               buttonID == EDITOR_BACK;
    }

    /** Sets specified menu active and selects the button the mouse is pointing at
    */
    public void setMenu (int menuID, Point mousePos) throws IllegalArgumentException
    {
        // menuID equal to buttonLocations.length passes this check, and the array access then
        // fails at updateUI.
        if (menuID < 0 || menuID > buttonLocations.length)
            throw new IllegalArgumentException ("one of the parameters is invalid");

        // Clearing both highlights makes the updateUI call treat whatever button is under the
        // cursor as newly highlighted.
        activeMenu = menuID;
        activeButton = -1;
        oldButton = -1;
        // A null mousePos leaves the new menu with no highlight.
        updateUI (mousePos);
    }

    /** Sets arbitrary menu active and entry index also set manually
    */
    public void setMenu (int menuID, int entryIndex) throws IllegalArgumentException
    {
        // The same upper bound applies to menuID here; the entryIndex check is exact.
        if (menuID < 0 || menuID > buttonLocations.length ||
            entryIndex < 0 || entryIndex > buttonLocations[menuID].length - 1)
            throw new IllegalArgumentException ("one of the parameters is invalid");

        // oldButton is left unchanged, so the caller is expected to redraw the whole menu.
        activeMenu = menuID;
        activeButton = entryIndex;
    }

    /** Sets the entry index of the active menu manually
    */
    public void setEntryIndex (int entryIndex) throws IllegalArgumentException
    {
        // The range check uses the current menu's length, which is shorter for the main menu in
        // applet mode.
        if (entryIndex < 0 || entryIndex >= buttonLocations[activeMenu].length)
            throw new IllegalArgumentException ("one of the parameters is invalid");
        // oldButton is not updated, so drawUpdate will not un-highlight the previous entry.
        activeButton = entryIndex;
    }

    // draws a background-less button with menu string on the specified location
    private void drawMenuButton (int buttonIndex, boolean active, Graphics2D g2d)
    {
        // only draw something if we have a valid index
        if (buttonIndex != -1)
            tPainter.drawMenuString (menuStrings[activeMenu][buttonIndex], !active, buttonLocations[activeMenu][buttonIndex], g2d);
    }

    /**
     * Every row of menuStrings gets one rectangle per string before the applet-mode trimming.
     */
    private void setButtonLocations (int topRowY, int gapBetweenButtons)
    {
        // Each button is 10 pixels taller than a tile. For example, a 32 pixel tile gives 42 pixel
        // buttons.
        final int buttonHeight = frames.getTileSize() + 10;

        // horizontal center for the buttons
        int centerX = frames.getDrawArea().x + frames.getDrawArea().width/2;

        // first dimension is menu and second is button:
        buttonLocations = new Rectangle[menuStrings.length][];
        // The offset computed inside this loop is not used in the layout.
        for (int menuIndex = 0; menuIndex < menuStrings.length; menuIndex++)
        {
            // set up a new array for current menu buttons
            buttonLocations[menuIndex] = new Rectangle[menuStrings[menuIndex].length];

            // this value is the offset in menuButtons array where current menu buttons start
            int menuButtonOffset = menuButtonOffset (menuIndex);

            // calculate x and y location for each button in current menu
            for (int buttonIndex = 0; buttonIndex < buttonLocations[menuIndex].length; buttonIndex++)
            {
                // Buttons are centered horizontally; each following button sits one height plus
                // one gap below the one before it.
                if (buttonIndex == 0) // first button is placed at the top row
                    buttonLocations[menuIndex][buttonIndex] = new Rectangle (centerX - buttonWidth (menuIndex, buttonIndex)/2,
                                                                             frames.getOffset().y + frames.getBorderSpacing() + topRowY,
                                                                             buttonWidth (menuIndex, buttonIndex),
                                                                             buttonHeight);
                else // the others go below the previous one
                    buttonLocations[menuIndex][buttonIndex] = new Rectangle (centerX - buttonWidth (menuIndex, buttonIndex)/2,
                                                                             buttonLocations[menuIndex][buttonIndex-1].y + buttonHeight + gapBetweenButtons,
                                                                             buttonWidth (menuIndex, buttonIndex),
                                                                             buttonHeight);
            }
        }
        
        // remove the last main menu option (exit) if in applet mode
        if (Main.inAppletMode())
        {
            // Only the hit area is removed: menuStrings still holds "EXIT", but drawing and
            // navigation loop over buttonLocations.
            Rectangle[] mainMenuButtons = new Rectangle[buttonLocations[MENU_MAIN].length - 1];
            for (int i = 0; i < buttonLocations[MENU_MAIN].length - 1; i++)
                mainMenuButtons[i] = buttonLocations[MENU_MAIN][i];
            // Relies on EXIT being the last main menu entry.
            buttonLocations[MENU_MAIN] = mainMenuButtons;
        }
    }

    /**
    * @return  Width of the button with buttonIndex in the menu with menuIndex
    * @see  Geom
    */
    private int buttonWidth (int menuIndex, int buttonIndex)
    {
        // Button width depends on the label, so each row in a menu can have a different width.
        return Geom.getTileButtonWidth (menuStrings[menuIndex][buttonIndex], true, frames);
    }

    // returns index of where the buttons of the specified menu begin in the overall button numbering
    private int menuButtonOffset (int menuIndex)
    {
        // This sums the lengths of all earlier rows, so it must agree with the numbering of the ID
        // constants.
        int offset = 0;
        for (int i = 0; i < menuIndex; i++)
            offset += menuStrings[i].length;
        return offset;
    }
}
