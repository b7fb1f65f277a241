package JTP;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

/** Lets the player choose a level of a set among the levels open to them.
*/
public class LevelChooser
{
    /** Labels of the buttons: previous, next, play, back. */
    private static final String[] labels = {"<", ">", "PLAY", "BACK"};

    /** Scale of the level preview. */
    private static final double previewScale = 0.6;

    /** Draws the preview and the buttons. */
    private TilePainter painter;

    /** Screen layout. */
    private ScreenFrames frames;

    /** The default one player and cooperative sets, by index. */
    private LevelSet[] defaultSets;

    /** The set loaded from a file. */
    private LevelSet customSet;

    /** The set to choose from. */
    private LevelSet set;

    /** Font of the level number. */
    private Font font;

    /** Colour of the level number. */
    private Color color;

    /** Number of open levels, from the first. */
    private int openLevels;

    /** Index of the chosen level. */
    private int chosen;

    /** Area of the level preview. */
    private Rectangle preview;

    /** Locations of the buttons, in the order of labels. */
    private Rectangle[] buttons = new Rectangle[labels.length];

    /** Button under the mouse, or -1. */
    private int hover = -1;

    /** Button where the left mouse button was pressed, or -1. */
    private int pressed = -1;

    /** Creates the chooser and lays out the preview and the buttons in the grid frame. */
    public LevelChooser (TilePainter painter, Images images, ScreenFrames frames, LevelSet[] defaultSets,
                         Font font, Color color, Graphics2D g2)
    {
        this.painter = painter;
        this.frames = frames;
        this.defaultSets = defaultSets;
        this.font = font;
        this.color = color;

        Rectangle area = frames.getDrawArea();
        int border = frames.getBorderSpacing();
        // The preview is a square, previewScale times the width inside the borders. Example: width
        // 500 and border 20 give (500 - 40) * 0.6 = 276 pixels.
        int size = (int) ((area.width - 2 * border) * previewScale);
        int height = frames.getTileSize() + 10;
        preview = new Rectangle (area.x + (area.width - size) / 2, area.y + border, size, size);
        int y = preview.y + size + 2 * border;
        // The arrows are one tile wide and sit under the preview's left and right edges, in one
        // row.
        buttons[0] = new Rectangle (preview.x, y, frames.getTileSize(), height);
        buttons[1] = new Rectangle (preview.x + size - frames.getTileSize(), y, frames.getTileSize(), height);
        for (int i = 2; i < labels.length; i++)
        {
            int width = Geom.getTileButtonWidth (labels[i], true, frames);
            // y advances before each button, so PLAY goes one row below the arrows and BACK below
            // PLAY, both centred.
            y += height + border;
            buttons[i] = new Rectangle (area.x + (area.width - width) / 2, y, width, height);
        }
    }

    /** Picks the set to choose from: the default one player set (0), the default cooperative
     * set (1) or the custom set (2). All levels of a custom set are open; of a default set,
     * the solved ones and the next; the next is chosen.
    */
    public void setLevelSet (int index)
    {
        // setCustomLevelSet must have been called before index 2 is picked, or set is null.
        set = (index == 2) ? customSet : defaultSets[index];
        // The reached level is capped at the last index. Example: a set of 10 levels with level 12
        // reached opens min(9, 12) + 1 = 10 levels; with level 3 reached it opens 4.
        openLevels = (index == 2) ? set.getSize() :
                     Math.min (set.getSize() - 1, ProgressHandler.getReachedLevel (index == 1)) + 1;
        // The last open level, the one to play next, is chosen first.
        chosen = openLevels - 1;
    }

    /** Sets the custom set. */
    public void setCustomLevelSet (LevelSet set, boolean coop)
    {
        customSet = set;
    }

    /** @return the index of the chosen level */
    public int getChosenLevel()
    {
        return chosen;
    }

    /** Handles a key.
     * @return 0 the choice changed, 4 play, 5 back, -1 nothing
    */
    public int keyResult (int code)
    {
        switch (code)
        {
            case KeyEvent.VK_LEFT:
                return choose (-1);
            case KeyEvent.VK_RIGHT:
                return choose (1);
            case KeyEvent.VK_ENTER:
                return 4;
            case KeyEvent.VK_ESCAPE:
                return 5;
            default:
                return -1;
        }
    }

    /** Records the button under a left mouse press. */
    public void mousePressed (int button, Point mousePos)
    {
        pressed = (button == MouseEvent.BUTTON1) ? Geom.buttonAt (buttons, mousePos) : -1;
    }

    /** Handles a mouse release: a click when it is on the pressed button.
     * @return as keyResult
    */
    public int clickResult (Point mousePos)
    {
        int button = Geom.buttonAt (buttons, mousePos);
        boolean click = button != -1 && button == pressed;
        pressed = -1;
        if (!click)
            return -1;
        // Buttons 0 and 1 step back and forward, 2 plays and 3 goes back.
        return (button < 2) ? choose (button == 0 ? -1 : 1) : (button == 2) ? 4 : 5;
    }

    /** Checks which button the mouse is on.
     * @return the area to redraw, or null if the highlight did not change
    */
    public Rectangle updateUI (Point mousePos)
    {
        int button = Geom.buttonAt (buttons, mousePos);
        Rectangle area = Geom.changedArea (buttons, hover, button);
        hover = button;
        return area;
    }

    /** Draws the frames, the preview of the chosen level, its number and the buttons. */
    public void drawAll (Graphics2D g2)
    {
        frames.drawAll (true, g2);

        // setLevelSet must have been called before drawing.
        Level level = set.getLevel (chosen);
        Point origin = painter.cellLocation (0, 0);
        AffineTransform transform = g2.getTransform();
        // The steps apply in reverse to each point: shift so cell (0, 0) lies at the origin,
        // scale, then move to the preview's corner. Example: with cell (0, 0) at (100, 50), the
        // point (110, 50) lands at preview.x + 6, preview.y.
        g2.translate (preview.x, preview.y);
        g2.scale (previewScale, previewScale);
        g2.translate (-origin.x, -origin.y);
        painter.drawLevel (level.getTiles(), Integer.MAX_VALUE, new Point[] {level.getStart (0), level.getStart (1)}, g2);
        // Restoring the saved transform keeps the level number and the buttons from being scaled
        // and moved.
        g2.setTransform (transform);

        String text = "LEVEL " + (chosen + 1);
        g2.setFont (font);
        g2.setColor (color);
        // The number is centred across the preview. Its baseline, at y + (height + ascent) / 2,
        // centres it vertically in the row of the arrow buttons.
        g2.drawString (text, preview.x + (preview.width - g2.getFontMetrics().stringWidth (text)) / 2,
                       buttons[0].y + (buttons[0].height + g2.getFontMetrics().getAscent()) / 2);
        for (int i = 0; i < labels.length; i++)
            painter.drawMenuString (labels[i], i != hover, buttons[i], g2);
    }

    /** Moves the choice by step within the open levels.
     * @return 0 if it moved, else -1
    */
    private int choose (int step)
    {
        // The choice does not wrap and never leaves the open levels.
        if (chosen + step < 0 || chosen + step >= openLevels)
            return -1;
        chosen += step;
        return 0;
    }
}
