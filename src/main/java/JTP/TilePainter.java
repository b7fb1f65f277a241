package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/** Draws piles of tiles, players, the editor grid and tile buttons.
*/
public class TilePainter
{
    /** Source of the tile, button and player images. */
    private Images images;

    /** Screen layout. */
    private ScreenFrames frames;

    /** Observer passed on when images are drawn. */
    private ImageObserver observer;

    /** Font of the numbers on top of the piles. */
    private Font numFont;

    /** Font of the letters on buttons and players. */
    private Font charFont;

    /** Colour of the pile numbers. */
    private Color numColor;

    /** Colour of the letters. */
    private Color charColor;

    /** Colour of the editor's grid lines. */
    private Color gridColor;

    /** Colour of the editor's highlighted cell. */
    private Color gridHighlight;

    /** Creates the painter; g2 is not kept. */
    public TilePainter (Images images, ScreenFrames frames, ImageObserver observer, Font numFont,
                        Font charFont, Color numColor, Color charColor, Color gridColor,
                        Color gridHighlight, Graphics2D g2)
    {
        this.images = images;
        this.frames = frames;
        this.observer = observer;
        this.numFont = numFont;
        this.charFont = charFont;
        this.numColor = numColor;
        this.charColor = charColor;
        this.gridColor = gridColor;
        this.gridHighlight = gridHighlight;
    }

    /** @return the top left corner of grid cell (x, y) */
    public Point cellLocation (int x, int y)
    {
        int tile = frames.getTileSize();
        // Cells start borderSpacing inside the grid frame. Example: offset (20, 20), spacing 5,
        // tile 40 put cell (2, 1) at (105, 65).
        return new Point (frames.getOffset().x + frames.getBorderSpacing() + x * tile,
                          frames.getOffset().y + frames.getBorderSpacing() + y * tile);
    }

    /** Draws the piles of a level row by row, none higher than limit, and each player on its
     * cell; a null player is left out.
    */
    public void drawLevel (int[][] heights, int limit, Point[] players, Graphics2D g2)
    {
        // Rows are drawn from the top down, so a pile lower on the screen covers the raised faces
        // of the piles above it.
        for (int y = 0; y < heights.length; y++)
        {
            // Both loops use heights.length, so the grid must be square. heights is indexed
            // [x][y].
            for (int x = 0; x < heights.length; x++)
            {
                // A player stands on the capped height, not on the stored one.
                int height = Math.min (heights[x][y], limit);
                if (height > 0)
                    drawPile (x, y, height, g2);
                for (int p = 0; p < players.length; p++)
                    if (players[p] != null && players[p].x == x && players[p].y == y)
                        drawPlayer (x, y, height, p + 1, g2);
            }
        }
    }

    /** Draws a pile of height tiles on cell (x, y), each tile a height level above the one
     * below, and numbers the top face with the height.
    */
    private void drawPile (int x, int y, int height, Graphics2D g2)
    {
        Point p = cellLocation (x, y);
        int tile = frames.getTileSize();
        int rise = frames.getHeightPerLevel();
        for (int level = 0; level < height; level++)
        {
            // Tiles are drawn from the bottom up, each with its side one rise below its face, so
            // every tile covers the one beneath it.
            g2.drawImage (images.get ("tile_side"), p.x, p.y - level * rise + rise, tile, tile, observer);
            g2.drawImage (images.get ("tile_face"), p.x, p.y - level * rise, tile, tile, observer);
            g2.setColor (numColor);
            g2.setStroke (new BasicStroke (1f));
            // Width and height tile - 1 keep the 1 pixel outline inside the tile.
            g2.drawRect (p.x, p.y - level * rise, tile - 1, tile - 1);
        }
        // The number sits on the top face. Example: height 3 and rise 6 put it 12 pixels above the
        // cell.
        drawCentered (Integer.toString (height), numFont, numColor,
                      new Rectangle (p.x, p.y - (height - 1) * rise, tile, tile), g2);
    }

    /** Draws player 1 or 2 on top of the pile of height tiles on cell (x, y). */
    private void drawPlayer (int x, int y, int height, int player, Graphics2D g2)
    {
        Point p = cellLocation (x, y);
        int tile = frames.getTileSize();
        // Example: tile 40 gives margin 5 and a 30 pixel player image.
        int margin = tile / 8;
        // An empty cell (height 0) counts as height 1, so the player stands at cell level.
        Rectangle face = new Rectangle (p.x, p.y - Math.max (height - 1, 0) * frames.getHeightPerLevel(), tile, tile);
        g2.drawImage (images.get ("player" + player), face.x + margin, face.y + margin,
                      tile - 2 * margin, tile - 2 * margin, observer);
        drawCentered (Integer.toString (player), charFont, charColor, face, g2);
    }

    /** Draws the editor's grid lines over size x size cells. */
    public void drawGrid (int size, Graphics2D g2)
    {
        Point p = cellLocation (0, 0);
        int length = size * frames.getTileSize();
        g2.setColor (gridColor);
        g2.setStroke (new BasicStroke (1f));
        // size + 1 lines in each direction bound size cells.
        for (int i = 0; i <= size; i++)
        {
            g2.drawLine (p.x + i * frames.getTileSize(), p.y, p.x + i * frames.getTileSize(), p.y + length);
            g2.drawLine (p.x, p.y + i * frames.getTileSize(), p.x + length, p.y + i * frames.getTileSize());
        }
    }

    /** Outlines the editor's highlighted cell (x, y). */
    public void drawHighlight (int x, int y, Graphics2D g2)
    {
        Point p = cellLocation (x, y);
        g2.setColor (gridHighlight);
        g2.setStroke (new BasicStroke (3f));
        g2.drawRect (p.x, p.y, frames.getTileSize(), frames.getTileSize());
    }

    /** Draws text as a row of letter tiles centred in area; a space leaves a gap.
     * @param inactive if true, the dim tiles are used
    */
    public void drawMenuString (String text, boolean inactive, Rectangle area, Graphics2D g2)
    {
        int tile = frames.getTileSize();
        // Every character, spaces included, takes one tile width. Example: 5 characters, tile 40
        // and area width 300 start at area.x + 50. Text wider than the area starts left of it.
        int x = area.x + (area.width - text.length() * tile) / 2;
        int y = area.y + (area.height - tile) / 2;
        for (int i = 0; i < text.length(); i++, x += tile)
        {
            if (text.charAt (i) == ' ')
                continue;
            g2.drawImage (images.get (inactive ? "button_dim" : "button"), x, y, tile, tile, observer);
            drawCentered (text.substring (i, i + 1), charFont, charColor,
                          new Rectangle (x, y, tile, tile), g2);
        }
    }

    /** Draws text centred in area. */
    private void drawCentered (String text, Font font, Color color, Rectangle area, Graphics2D g2)
    {
        FontMetrics metrics = g2.getFontMetrics (font);
        g2.setFont (font);
        g2.setColor (color);
        // Puts the text's line box in the middle of area, and adding the ascent turns its top into
        // the baseline.
        g2.drawString (text, area.x + (area.width - metrics.stringWidth (text)) / 2,
                       area.y + (area.height - metrics.getHeight()) / 2 + metrics.getAscent());
    }
}
