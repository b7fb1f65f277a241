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

import javax.swing.JOptionPane;

/** Shows the highscore tables of the one player and the cooperative challenge, and takes
 * the name for a new highscore.
*/
public class Highscores
{
    /** Labels of the buttons: one player table, cooperative table, back. */
    private static final String[] labels = {"SOLO", "COOP", "BACK"};

    /** Titles of the one player and the cooperative table. */
    private static final String[] titles = {"ONE PLAYER CHALLENGE", "COOPERATIVE CHALLENGE"};

    /** Font of the tables. */
    private static final Font font = new Font (Font.SANS_SERIF, Font.BOLD, 24);

    /** Screen layout. */
    private ScreenFrames frames;

    /** Draws the buttons. */
    private TilePainter painter;

    /** Colour of the tables and the highlight outlines. */
    private Color highlight;

    /** Thickness of the highlight outlines. */
    private float thickness;

    /** Longest name. */
    private int maxLetters;

    /** Progress that holds the tables. */
    private Progress progress;

    /** True when the cooperative table is shown. */
    private boolean coop = false;

    /** Row of the name being entered, or -1. */
    private int entryRow = -1;

    /** Locations of the buttons, in the order of labels. */
    private Rectangle[] buttons = new Rectangle[labels.length];

    /** Button under the mouse, or -1. */
    private int hover = -1;

    /** Button where the left mouse button was pressed, or -1. */
    private int pressed = -1;

    /** Creates the screen and lays out its buttons in the control frame. */
    public Highscores (Images images, ScreenFrames frames, TilePainter painter, Color highlight,
                       float thickness, int buttonSpacing, int maxLetters)
    {
        this.frames = frames;
        this.painter = painter;
        this.highlight = highlight;
        this.thickness = thickness;
        this.maxLetters = maxLetters;

        // The first control frame holds all three buttons.
        Rectangle ctrl = frames.getCtrlFrames (-1)[0];
        int height = frames.getTileSize() + 10;
        int y = ctrl.y + frames.getBorderSpacing();
        for (int i = 0; i < labels.length; i++)
        {
            int width = Geom.getTileButtonWidth (labels[i], false, frames);
            // The last button (BACK) is pinned to the bottom of the control frame. The others
            // stack down from the top, spaced by buttonSpacing.
            if (i == labels.length - 1)
                y = ctrl.y + ctrl.height - frames.getBorderSpacing() - height;
            buttons[i] = new Rectangle (ctrl.x + (ctrl.width - width) / 2, y, width, height);
            y += height + buttonSpacing;
        }
    }

    /** Shows the table of a finished challenge; a score that makes it starts name entry there. */
    public void dealWithScore (boolean coop, int score)
    {
        this.coop = coop;
        progress = ProgressHandler.loadProgress();
        String[] names = progress.getNames (coop);
        int[] scores = progress.getScores (coop);
        entryRow = -1;
        // The first empty row, or the first row with a strictly lower score, takes the new score.
        // A tie goes below the scores already there.
        for (int i = 0; i < names.length && entryRow == -1; i++)
            if (names[i] == null || score > scores[i])
                entryRow = i;
        if (entryRow == -1)
            return;
        // Rows from entryRow down move one place lower and the last row drops off. The change is
        // made in the arrays progress returns, which typing, saving and drawing read back through
        // progress.
        System.arraycopy (names, entryRow, names, entryRow + 1, names.length - entryRow - 1);
        System.arraycopy (scores, entryRow, scores, entryRow + 1, scores.length - entryRow - 1);
        // The name starts empty, so drawAll shows just the "_" cursor in this row.
        names[entryRow] = "";
        scores[entryRow] = score;
    }

    /** Adds a typed letter, digit or space to the name being entered.
     * @return 4 when the name changed, else -1
    */
    public int keyTypedResult (char c)
    {
        // Only letters, digits and spaces are taken, and only while a name is being entered.
        if (entryRow == -1 || !(Character.isLetterOrDigit (c) || c == ' '))
            return -1;
        String[] names = progress.getNames (coop);
        // A name never grows past maxLetters.
        if (names[entryRow].length() >= maxLetters)
            return -1;
        names[entryRow] += c;
        return 4;
    }

    /** Handles a key. During name entry Backspace deletes (2) and Enter saves (1); else Left
     * and Right switch tables (3) and Escape or Enter go back (0).
     * @param parent parent of the dialog that tells of a failed save
     * @return the result, or -1 for nothing
    */
    public int keyResult (int code, Component parent)
    {
        if (entryRow != -1)
        {
            String[] names = progress.getNames (coop);
            // Backspace on an empty name is not Enter, so it falls through to -1.
            if (code == KeyEvent.VK_BACK_SPACE && names[entryRow].length() > 0)
            {
                names[entryRow] = names[entryRow].substring (0, names[entryRow].length() - 1);
                return 2;
            }
            if (code != KeyEvent.VK_ENTER)
                return -1;
            // Name entry ends before the save, so a failed save still ends it. drawAll then
            // reloads the tables from the file, so an unsaved name is not shown.
            entryRow = -1;
            try
            {
                ProgressHandler.saveProgress (progress);
            }
            catch (IOException e)
            {
                JOptionPane.showMessageDialog (parent, "Could not save the highscore", "Error", JOptionPane.ERROR_MESSAGE);
            }
            // The result is 1 whether or not the save worked.
            return 1;
        }
        switch (code)
        {
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_ENTER:
                return 0;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                // There are only two tables, so Left and Right both switch to the other one.
                coop = !coop;
                return 3;
            default:
                return -1;
        }
    }

    /** Records the button under a left mouse press. */
    public void mousePressed (int button, Point mousePos)
    {
        pressed = (button == MouseEvent.BUTTON1) ? Geom.buttonAt (buttons, mousePos) : -1;
    }

    /** Handles a mouse release on the pressed button, outside name entry.
     * @return 0 back, 3 a table was picked, -1 nothing
    */
    public int clickResult (Point mousePos)
    {
        int button = Geom.buttonAt (buttons, mousePos);
        // Clicks do nothing during name entry; only Enter ends it.
        boolean click = button != -1 && button == pressed && entryRow == -1;
        pressed = -1;
        if (!click)
            return -1;
        // The last button is BACK.
        if (button == labels.length - 1)
            return 0;
        // Button 0 shows the one player table and button 1 the cooperative table.
        coop = button == 1;
        return 3;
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

    /** Draws the frames, the table shown and the buttons; outside name entry the tables are
     * read again from the progress file.
    */
    public void drawAll (Graphics2D g2)
    {
        // During name entry the tables in memory, which hold the unsaved name, are drawn.
        // Reloading them would lose the name.
        if (entryRow == -1)
            progress = ProgressHandler.loadProgress();
        frames.drawAll (true, g2);

        Rectangle area = frames.getDrawArea();
        int x = area.x + 2 * frames.getBorderSpacing();
        // The height is split into TABLE_SIZE + 2 lines: the title, the rows and one spare.
        // Example: height 600, border 20 and TABLE_SIZE 10 give (600 - 40) / 12 = 46 pixels.
        int lineHeight = (area.height - 2 * frames.getBorderSpacing()) / (Progress.TABLE_SIZE + 2);
        // drawString places text on its baseline, so the title goes one line below the top.
        int y = area.y + frames.getBorderSpacing() + lineHeight;
        g2.setFont (font);
        g2.setColor (highlight);
        g2.drawString (entryRow == -1 ? titles[coop ? 1 : 0] : "NEW HIGHSCORE! TYPE YOUR NAME", x, y);
        String[] names = progress.getNames (coop);
        int[] scores = progress.getScores (coop);
        for (int i = 0; i < names.length; i++)
        {
            y += lineHeight;
            g2.drawString ((i + 1) + ".", x, y);
            // A null name marks an unused row. It is drawn as "-" and gets no score.
            g2.drawString (names[i] == null ? "-" : names[i] + (i == entryRow ? "_" : ""), x + 60, y);
            if (names[i] != null)
                g2.drawString (Integer.toString (scores[i]), x + 480, y);
        }
        drawUpdate (g2);
    }

    /** Draws the buttons, the shown table's button outlined. */
    public void drawUpdate (Graphics2D g2)
    {
        for (int i = 0; i < labels.length; i++)
            painter.drawMenuString (labels[i], i != hover, buttons[i], g2);
        Rectangle shown = buttons[coop ? 1 : 0];
        g2.setColor (highlight);
        g2.setStroke (new BasicStroke (thickness));
        // The outline is inset 2 pixels on each side so it stays inside the button.
        g2.drawRect (shown.x + 2, shown.y + 2, shown.width - 4, shown.height - 4);
    }
}
