package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JOptionPane;

/** Edits the levels of a level set on the grid and saves the set.
*/
public class Editor
{
    /** Labels of the buttons. */
    private static final String[] labels = {"P1", "P2", "<", ">", "NEW", "DEL", "SAVE", "TEST", "EXIT"};

    /** Indexes of the buttons in labels. */
    private static final int P1 = 0, P2 = 1, PREV = 2, NEXT = 3, NEW = 4, DEL = 5, SAVE = 6, TEST = 7, EXIT = 8;

    /** Buttons by control frame piece and row. */
    private static final int[][][] layout = {{{P1, P2}}, {{PREV, NEXT}, {NEW}, {DEL}}, {{SAVE}, {TEST}, {EXIT}}};

    /** Screen layout. */
    private ScreenFrames frames;

    /** Draws the grid, the piles and the buttons. */
    private TilePainter painter;

    /** Cells on a side of the grid. */
    private int gridSize;

    /** Highest pile. */
    private int heightLimit;

    /** Thickness of the outline of the start button being placed. */
    private float highlightThickness;

    /** Colour of the outline of the start button being placed. */
    private Color highlight;

    /** Font of the level number. */
    private Font font;

    /** Colour of the level number. */
    private Color txtColor;

    /** The set being edited. */
    private LevelSet set;

    /** File the set is saved to. */
    private String fileName;

    /** Index of the level being edited. */
    private int levelIndex;

    /** Highlighted cell, or null. */
    private Point cell;

    /** True while the cursor is the hand. */
    private boolean hand = false;

    /** Player (0 or 1) whose start the next grid click places, or -1. */
    private int placing = -1;

    /** True when the set has unsaved changes. */
    private boolean changed;

    /** Mouse button held down since a press on the grid, or -1. */
    private int dragButton = -1;

    /** True when dragging changed the grid since it was last drawn. */
    private boolean dragged = false;

    /** Button where the left mouse button was pressed, or -1. */
    private int pressed = -1;

    /** Button under the mouse, or -1. */
    private int hover = -1;

    /** Locations of the buttons, in the order of labels. */
    private Rectangle[] buttons = new Rectangle[labels.length];

    /** Creates the editor and lays out its buttons in the editor's control frame pieces.
     * @param set the set to edit, or null until setLevelSet
    */
    public Editor (Images images, ScreenFrames frames, TilePainter painter, int gridSize, int heightLimit,
                   int buttonSpacing, float highlightThickness, Color highlight, Font font, Color gridColor,
                   Color gridHighlight, Color txtColor, LevelSet set, String extension, String fileName)
    {
        this.frames = frames;
        this.painter = painter;
        this.gridSize = gridSize;
        this.heightLimit = heightLimit;
        this.highlightThickness = highlightThickness;
        this.highlight = highlight;
        this.font = font;
        this.txtColor = txtColor;
        this.set = set;
        this.fileName = fileName;

        Rectangle[] pieces = frames.getCtrlFrames (5);
        int height = frames.getTileSize() + 10;
        // One control frame piece is used per entry of layout, so getCtrlFrames (5) must return at
        // least three.
        for (int i = 0; i < layout.length; i++)
        {
            // Centres the piece's rows vertically: n rows take n * (height + buttonSpacing) -
            // buttonSpacing. E.g. 3 rows of height 42 with spacing 6 take 138, so a piece 200 high
            // starts them 31 down.
            int y = pieces[i].y + (pieces[i].height - layout[i].length * (height + buttonSpacing) + buttonSpacing) / 2;
            for (int[] row : layout[i])
            {
                // Starts at -buttonSpacing so n buttons count only n - 1 gaps; two 60-wide buttons
                // with spacing 6 give 126.
                int width = -buttonSpacing;
                for (int b : row)
                    width += Geom.getTileButtonWidth (labels[b], false, frames) + buttonSpacing;
                int x = pieces[i].x + (pieces[i].width - width) / 2;
                for (int b : row)
                {
                    buttons[b] = new Rectangle (x, y, Geom.getTileButtonWidth (labels[b], false, frames), height);
                    x += buttons[b].width + buttonSpacing;
                }
                y += height + buttonSpacing;
            }
        }
    }

    /** Starts editing a set from its first level.
     * @param fileName file the set is saved to
    */
    public void setLevelSet (LevelSet set, String fileName)
    {
        this.set = set;
        this.fileName = fileName;
        levelIndex = 0;
        placing = -1;
        changed = false;
    }

    /** @return cells on a side of the grid */
    public int getGridSize()
    {
        return gridSize;
    }

    /** @return a set of the level being edited only, for as many players as the edited set */
    public LevelSet getTestSet()
    {
        LevelSet test = new LevelSet (set.isTwoPlayer());
        test.addLevel (0, set.getLevel (levelIndex));
        return test;
    }

    /** Follows the mouse: highlights the cell under it, and while a button is held after a
     * press on the grid, edits each cell entered as the press did.
     * @return the area to redraw, or null
    */
    public Rectangle updateUI (Point mousePos)
    {
        Rectangle area = null;
        Point newCell = cellAt (mousePos);
        if (!Objects.equals (newCell, cell))
        {
            cell = newCell;
            // A held button edits once per cell entered, not per mouse move; leaving the grid
            // gives a null cell, which edit refuses.
            if (dragButton != -1 && edit (dragButton))
                dragged = true;
            area = frames.getDrawArea();
        }
        int button = Geom.buttonAt (buttons, mousePos);
        Rectangle buttonArea = Geom.changedArea (buttons, hover, button);
        hover = button;
        if (buttonArea != null)
            area = (area == null) ? buttonArea : area.union (buttonArea);
        return area;
    }

    /** @return true when dragging changed the grid since it was last drawn */
    public boolean redrawWanted()
    {
        return dragged;
    }

    /** @return true when the cursor must swap: the hand over the grid, the default elsewhere */
    public boolean cursorChange()
    {
        // Flips hand only when it disagrees with whether a cell is highlighted, so the cursor is
        // swapped once per crossing.
        if (hand == (cell != null))
            return false;
        hand = !hand;
        return true;
    }

    /** Resets the cursor state when leaving the grid for another part.
     * @return true when the hand was on and must go back
    */
    public boolean cursorChange (boolean reset)
    {
        boolean wasHand = hand;
        hand = false;
        return wasHand;
    }

    /** Handles a mouse press: on the grid it places a start after P1 or P2, or else adds (left)
     * or removes (right) a tile; elsewhere it records the button pressed.
     * @return true when the grid must be redrawn
    */
    public boolean mousePressed (int button)
    {
        if (cell == null)
        {
            // Only a left press can later click a button; other presses clear it.
            pressed = (button == MouseEvent.BUTTON1) ? hover : -1;
            return false;
        }
        if (placing != -1)
        {
            // Placing ends even when place refuses the cell, and the grid is redrawn either way.
            place (placing);
            placing = -1;
            return true;
        }
        dragButton = button;
        return edit (button);
    }

    /** Handles a mouse release: ends a drag on the grid, or clicks the button pressed.
     * @return -1 nothing, 18 test, 20 leave, 21 leave after saving, else something changed
    */
    public int clickResult (int button, Component parent)
    {
        int clicked = pressed;
        pressed = -1;
        // A release that ends a drag on the grid never clicks a button.
        if (dragButton != -1)
        {
            dragButton = -1;
            return -1;
        }
        // The release must be over the same button as the press.
        if (clicked == -1 || clicked != hover)
            return -1;
        return action (clicked, parent);
    }

    /** Handles a key: arrows move the highlighted cell, Space adds a tile, Delete or Backspace
     * removes one, 1 and 2 place a start, T tests and Escape leaves.
     * @return as clickResult, but leaving is always 20
    */
    public int keyResult (int code, Component parent)
    {
        switch (code)
        {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                // The first arrow puts the cursor on the centre cell, e.g. (5, 5) on a 10-cell
                // grid; later ones are clamped to the grid.
                if (cell == null)
                    cell = new Point (gridSize / 2, gridSize / 2);
                else
                    cell = new Point (Math.max (0, Math.min (gridSize - 1, cell.x + (code == KeyEvent.VK_RIGHT ? 1 : code == KeyEvent.VK_LEFT ? -1 : 0))),
                                      Math.max (0, Math.min (gridSize - 1, cell.y + (code == KeyEvent.VK_DOWN ? 1 : code == KeyEvent.VK_UP ? -1 : 0))));
                return 1;
            case KeyEvent.VK_SPACE:
                return edit (MouseEvent.BUTTON1) ? 1 : -1;
            case KeyEvent.VK_DELETE:
            case KeyEvent.VK_BACK_SPACE:
                return edit (MouseEvent.BUTTON3) ? 1 : -1;
            case KeyEvent.VK_1:
            case KeyEvent.VK_2:
                // VK_1 and VK_2 are consecutive codes, giving player 0 or 1; unlike P1 and P2 this
                // places at once.
                return place (code - KeyEvent.VK_1) ? 1 : -1;
            case KeyEvent.VK_T:
                return action (TEST, parent);
            case KeyEvent.VK_ESCAPE:
                int result = action (EXIT, parent);
                // Escape reports a leave after saving as a plain leave.
                return (result == 21) ? 20 : result;
            default:
                return -1;
        }
    }

    /** Draws the frames, the grid, the level, the highlighted cell and the buttons. */
    public void drawAll (Graphics2D g2)
    {
        // Cleared before drawing, so redrawWanted tells only of drag edits made since this draw.
        dragged = false;
        frames.drawAll (true, g2);
        painter.drawGrid (gridSize, g2);
        Level level = set.getLevel (levelIndex);
        painter.drawLevel (level.getTiles(), heightLimit, new Point[] {level.getStart (0), level.getStart (1)}, g2);
        if (cell != null)
            painter.drawHighlight (cell.x, cell.y, g2);

        Rectangle top = frames.getCtrlFrames (5)[0];
        g2.setFont (font);
        g2.setColor (txtColor);
        String text = "LEVEL " + (levelIndex + 1) + " / " + set.getSize();
        g2.drawString (text, top.x + (top.width - g2.getFontMetrics().stringWidth (text)) / 2,
                       top.y + frames.getBorderSpacing() + g2.getFontMetrics().getAscent());
        for (int i = 0; i < labels.length; i++)
            painter.drawMenuString (labels[i], i != hover, buttons[i], g2);
        if (placing != -1)
        {
            g2.setColor (highlight);
            g2.setStroke (new BasicStroke (highlightThickness));
            // placing is a player index and also the index of that player's button, as P1 is 0 and
            // P2 is 1.
            g2.draw (buttons[placing]);
        }
    }

    /** Draws the area set as the clip. */
    public void drawUpdate (Graphics2D g2)
    {
        drawAll (g2);
    }

    /** Draws the editor after a click. */
    public void drawClickUpdate (Graphics2D g2)
    {
        drawAll (g2);
    }

    /** Draws the editor after a key. */
    public void drawKeyUpdate (Graphics2D g2)
    {
        drawAll (g2);
    }

    /** Carries out a button's action.
     * @return as clickResult
    */
    private int action (int button, Component parent)
    {
        switch (button)
        {
            case P1:
            case P2:
                // Pressing the same start button again cancels placing.
                placing = (placing == button) ? -1 : button;
                return 1;
            case PREV:
            case NEXT:
                int next = levelIndex + (button == NEXT ? 1 : -1);
                if (next < 0 || next >= set.getSize())
                    return -1;
                levelIndex = next;
                return 1;
            case NEW:
                // Inserts the new level after the current one and moves to it.
                set.addLevel (++levelIndex, new Level (gridSize));
                changed = true;
                return 1;
            case DEL:
                // The set never loses its last level here, which drawAll and edit rely on.
                if (set.getSize() == 1)
                    return -1;
                set.removeLevel (levelIndex);
                // Deleting the last level steps back one; otherwise the next level takes the
                // index.
                levelIndex = Math.min (levelIndex, set.getSize() - 1);
                changed = true;
                return 1;
            case SAVE:
                return save (parent) ? 1 : -1;
            case TEST:
                Level level = set.getLevel (levelIndex);
                // Reports the first player without a start, 1-based; player 2 counts only in a
                // two-player set.
                int missing = (level.getStart (0) == null) ? 1 : (set.isTwoPlayer() && level.getStart (1) == null) ? 2 : 0;
                if (missing == 0)
                    return 18;
                JOptionPane.showMessageDialog (parent, "Place the start of player " + missing + " first.",
                                               "Test", JOptionPane.INFORMATION_MESSAGE);
                return -1;
            default: // EXIT
                if (!changed)
                    return 20;
                int choice = JOptionPane.showConfirmDialog (parent, "Save the changes to " + fileName + "?",
                                                            "Exit", JOptionPane.YES_NO_CANCEL_OPTION);
                // Yes leaves only if the save worked; a failed save, Cancel or a closed dialog
                // stays in the editor.
                if (choice == JOptionPane.YES_OPTION)
                    return save (parent) ? 21 : -1;
                return (choice == JOptionPane.NO_OPTION) ? 20 : -1;
        }
    }

    /** Adds (left mouse button) or removes (right) a tile on the highlighted cell; a start on
     * a pile that loses its last tile is removed.
     * @return true if the grid changed
    */
    private boolean edit (int mouseButton)
    {
        int step = (mouseButton == MouseEvent.BUTTON1) ? 1 : (mouseButton == MouseEvent.BUTTON3) ? -1 : 0;
        if (cell == null || step == 0)
            return false;
        Level level = set.getLevel (levelIndex);
        int height = level.getTiles()[cell.x][cell.y] + step;
        // Piles stay within 0 to heightLimit; a step out of range changes nothing.
        if (height < 0 || height > heightLimit)
            return false;
        level.getTiles()[cell.x][cell.y] = height;
        // A start needs a tile under it, so a start on an emptied pile is removed.
        for (int p = 0; p < 2; p++)
            if (height == 0 && cell.equals (level.getStart (p)))
                level.setStart (p, null);
        changed = true;
        return true;
    }

    /** Places the start of player 0 or 1 on the highlighted cell, if it has a tile and no
     * other start, and the set has that player.
     * @return true if the start was placed
    */
    private boolean place (int player)
    {
        Level level = set.getLevel (levelIndex);
        // A start goes only on a tile and never on the other player's start; player 1 needs a
        // two-player set.
        if (cell == null || (player == 1 && !set.isTwoPlayer()) || level.getTiles()[cell.x][cell.y] < 1
            || cell.equals (level.getStart (1 - player)))
            return false;
        level.setStart (player, cell);
        changed = true;
        return true;
    }

    /** Saves the set; a failure is told in a dialog.
     * @return true if it was saved
    */
    private boolean save (Component parent)
    {
        try
        {
            set.save (fileName);
            // changed clears only on success, so a failed save is asked about again at EXIT.
            changed = false;
            return true;
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog (parent, "Could not save " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** @return the grid cell at mousePos, or null */
    private Point cellAt (Point mousePos)
    {
        Point origin = painter.cellLocation (0, 0);
        // floorDiv keeps points left of or above the grid negative: with tile size 32, an offset
        // of -5 gives -1 and so null, where / would give cell 0.
        int x = Math.floorDiv (mousePos.x - origin.x, frames.getTileSize());
        int y = Math.floorDiv (mousePos.y - origin.y, frames.getTileSize());
        return (x >= 0 && y >= 0 && x < gridSize && y < gridSize) ? new Point (x, y) : null;
    }
}
