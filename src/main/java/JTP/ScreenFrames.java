package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/** The screen layout: the grid frame, the control frame beside it and how the
 * control frame is split for each part of the game.
*/
public class ScreenFrames
{
    /** The whole screen. */
    private Rectangle whole;

    /** The grid frame. */
    private Square grid;

    /** The control frame. */
    private Rectangle ctrl;

    /** Heights of the editor's first two control frame pieces. */
    private Point editorSplit;

    /** Height of the game's top control frame piece. */
    private int gameTopFrameSize;

    /** Heights of the two pieces below the game's top piece, per game mode. */
    private Point[] gameSplits;

    /** Background colour. */
    private Color bg;

    /** Outline colour of the grid frame. */
    private Color gridFrameColor;

    /** Outline colour of the control frame pieces. */
    private Color ctrlFrameColor;

    /** Space between frames and between a frame and its content. */
    private int borderSpacing;

    /** Corner curvature of the frames. */
    private int curvature;

    /** Side length of a tile. */
    private int tileSize;

    /** Pixels a tile face rises per pile height level. */
    private int heightPerLevel;

    /** Outline thickness. */
    private float thickness;

    /** Current control frame type: -1 plain, 0 to 3 game modes, 5 editor. */
    private int ctrlFrameType = -1;

    /** Creates the layout. */
    public ScreenFrames (Rectangle whole, Square grid, Rectangle ctrl, Point editorSplit,
                         int gameTopFrameSize, Point[] gameSplits, Color bg, Color gridFrameColor,
                         Color ctrlFrameColor, int borderSpacing, int curvature, int tileSize,
                         int heightPerLevel, float thickness)
    {
        this.whole = whole;
        this.grid = grid;
        this.ctrl = ctrl;
        this.editorSplit = editorSplit;
        this.gameTopFrameSize = gameTopFrameSize;
        this.gameSplits = gameSplits;
        this.bg = bg;
        this.gridFrameColor = gridFrameColor;
        this.ctrlFrameColor = ctrlFrameColor;
        this.borderSpacing = borderSpacing;
        this.curvature = curvature;
        this.tileSize = tileSize;
        this.heightPerLevel = heightPerLevel;
        this.thickness = thickness;
    }

    /** @return the whole screen area */
    public Rectangle getWholeDrawArea()
    {
        // The live rectangle is returned, so changing it moves the layout.
        return whole;
    }

    /** @return the grid frame */
    public Square getDrawArea()
    {
        return grid;
    }

    /** @return the top left corner of the grid frame */
    public Point getOffset()
    {
        // getLocation returns a new Point, so changing it leaves the grid where it is.
        return grid.getLocation();
    }

    /** @return the space between a frame and its content */
    public int getBorderSpacing()
    {
        return borderSpacing;
    }

    /** @return the side length of a tile */
    public int getTileSize()
    {
        return tileSize;
    }

    /** @return pixels a tile face rises per pile height level */
    public int getHeightPerLevel()
    {
        return heightPerLevel;
    }

    /** Sets the background colour. */
    public void setBgColor (Color bg)
    {
        this.bg = bg;
    }

    /** Sets how the control frame is split: -1 plain, 0 to 3 game modes, 5 editor. */
    public void setCtrlFrameType (int type)
    {
        ctrlFrameType = type;
    }

    /** Returns the pieces of the control frame for a frame type, top to bottom.
     * @param type -1 plain, 0 to 3 game modes, 5 editor
    */
    public Rectangle[] getCtrlFrames (int type)
    {
        // Type -1 returns the whole control frame uncut.
        if (type == -1)
            return new Rectangle[] {ctrl};

        int[] heights;
        // Type 5 cuts two pieces and leaves a third. Any other type indexes gameSplits directly,
        // so it must be a valid index of that array.
        if (type == 5)
            heights = new int[] {editorSplit.x, editorSplit.y};
        else
            heights = new int[] {gameTopFrameSize, gameSplits[type].x, gameSplits[type].y};

        Rectangle[] pieces = new Rectangle[heights.length + 1];
        int y = ctrl.y;
        for (int i = 0; i < heights.length; i++)
        {
            pieces[i] = new Rectangle (ctrl.x, y, ctrl.width, heights[i]);
            // Each piece is followed by a gap of borderSpacing.
            y += heights[i] + borderSpacing;
        }
        // The last piece takes what is left. Example: ctrl.y 10, height 300, heights 50 and 100,
        // spacing 5 give pieces at y 10 (50 high), 65 (100 high) and 170 (140 high). Splits taller
        // than the frame give it a negative height.
        pieces[heights.length] = new Rectangle (ctrl.x, y, ctrl.width, ctrl.y + ctrl.height - y);
        return pieces;
    }

    /** Draws the frames.
     * @param clear if true, the whole screen is first filled with the background colour
    */
    public void drawAll (boolean clear, Graphics2D g2)
    {
        if (clear)
        {
            g2.setColor (bg);
            g2.fill (whole);
        }
        // One stroke serves both outlines and is centred on the edges, so half its thickness lies
        // outside each frame.
        g2.setStroke (new BasicStroke (thickness));
        g2.setColor (gridFrameColor);
        g2.drawRoundRect (grid.x, grid.y, grid.width, grid.height, curvature, curvature);
        g2.setColor (ctrlFrameColor);
        // Uses the type last set with setCtrlFrameType, so the outlines match the current part of
        // the game.
        for (Rectangle r : getCtrlFrames (ctrlFrameType))
            g2.drawRoundRect (r.x, r.y, r.width, r.height, curvature, curvature);
    }

    /** @return the system property JTP.RenderQuality, 1 when unset */
    public int getRenderQuality()
    {
        // A value that is not a number also gives 1.
        return Integer.getInteger ("JTP.RenderQuality", 1);
    }
}
