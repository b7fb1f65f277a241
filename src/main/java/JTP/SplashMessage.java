package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/** A message shown in a rounded box over the screen.
*/
public class SplashMessage
{
    /** The help text: menus, keys and rules. */
    private static final String helpText =
        "Menus: play alone or with two, make your own level sets in the EDITOR.\n" +
        "Keys: player 1 the arrows, player 2 W A S D, R restarts, Escape leaves.\n" +
        "Step from pile to pile: the pile you leave loses its top tile. Leave only " +
        "the tiles you stand on. Versus: every tile you take counts.\n" +
        "Solving levels unlocks more modes.";

    /** Font of the message. */
    private Font font;

    /** Box colour. */
    private Color bg;

    /** Text colour. */
    private Color txt;

    /** Border colour. */
    private Color border;

    /** Space between lines. */
    private int lineSpacing;

    /** Space between the border and the text. */
    private int borderSpacing;

    /** Corner curvature of the box. */
    private int curvature;

    /** Border thickness. */
    private float borderThickness;

    /** Lines of the current message. */
    private String[] lines;

    /** Milliseconds the message is shown, 0 until dismissed. */
    private long displayLength;

    /** True when no key or click may close the message. */
    private boolean forced;

    /** True while a request waits to be shown. */
    private boolean requested = false;

    /** Creates the message box; frames, images and g2 are not kept. */
    public SplashMessage (Font font, Color bg, Color txt, Color border, int lineSpacing,
                          int borderSpacing, int curvature, float borderThickness,
                          ScreenFrames frames, Images images, Graphics2D g2)
    {
        this.font = font;
        this.bg = bg;
        this.txt = txt;
        this.border = border;
        this.lineSpacing = lineSpacing;
        this.borderSpacing = borderSpacing;
        this.curvature = curvature;
        this.borderThickness = borderThickness;
    }

    /** Requests a message shown until dismissed; lines are split at '\n'. */
    public void request (String message)
    {
        request (message, 0, false);
    }

    /** Requests a message.
     * @param ms milliseconds it is shown, 0 until dismissed
     * @param forced if true, no key or click may close it
    */
    public void request (String message, long ms, boolean forced)
    {
        // split drops trailing empty strings, so a final "\n" adds no line, but "a\n\nb" keeps an
        // empty middle line.
        lines = message.split ("\n");
        displayLength = ms;
        this.forced = forced;
        // Every field is overwritten, so a newer request replaces one still waiting.
        requested = true;
    }

    /** Requests the help text. */
    public void requestHelp()
    {
        request (helpText);
    }

    /** Drops a waiting request. */
    public void cancel()
    {
        requested = false;
    }

    /** @return true while a request waits to be shown */
    public boolean requested()
    {
        return requested;
    }

    /** Draws the message centred in area, wrapping lines too wide for it; the request is then
     * no longer waiting.
    */
    public void display (Rectangle area, Graphics2D g2)
    {
        // display uses the lines of the last request even after cancel, so request must have been
        // called at least once before.
        requested = false;
        FontMetrics metrics = g2.getFontMetrics (font);
        // lines too wide for the area are wrapped at spaces
        ArrayList<String> lines = new ArrayList<String>();
        for (String line : this.lines)
        {
            String current = "";
            for (String word : line.split (" "))
            {
                String longer = current.isEmpty() ? word : current + " " + word;
                // A line only breaks once it already holds a word, so a single word wider than the
                // limit stays on its own line and sticks out. Example: area width 600 and spacing
                // 10 allow 560 pixels of text, so the box is at most 580 wide.
                if (!current.isEmpty() && metrics.stringWidth (longer) > area.width - 4 * borderSpacing)
                {
                    lines.add (current);
                    current = word;
                }
                else
                    current = longer;
            }
            lines.add (current);
        }
        int width = 0;
        for (String line : lines)
            width = Math.max (width, metrics.stringWidth (line));
        int lineHeight = metrics.getHeight() + lineSpacing;
        Rectangle box = new Rectangle (0, 0, width + 2 * borderSpacing,
                                       lines.size() * lineHeight - lineSpacing + 2 * borderSpacing);
        // A box larger than the area starts left of or above it.
        box.setLocation (area.x + (area.width - box.width) / 2, area.y + (area.height - box.height) / 2);

        g2.setColor (bg);
        g2.fillRoundRect (box.x, box.y, box.width, box.height, curvature, curvature);
        g2.setColor (border);
        g2.setStroke (new BasicStroke (borderThickness));
        g2.drawRoundRect (box.x, box.y, box.width, box.height, curvature, curvature);
        g2.setColor (txt);
        g2.setFont (font);
        for (int i = 0; i < lines.size(); i++)
            g2.drawString (lines.get (i), box.x + (box.width - metrics.stringWidth (lines.get (i))) / 2,
                           box.y + borderSpacing + i * lineHeight + metrics.getAscent());
    }

    /** @return milliseconds the message is shown, 0 until dismissed */
    public long getDisplayLength()
    {
        return displayLength;
    }

    /** @return true when no key or click may close the message */
    public boolean hasForcedLength()
    {
        return forced;
    }
}
