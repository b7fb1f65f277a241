package JTP;

import java.awt.Point;
import java.io.Serializable;

/** One level: the pile heights of a square grid and the players' start cells.
*/
public class Level implements Serializable
{
    /** Kept fixed so that saved level sets stay readable. */
    private static final long serialVersionUID = 1L;

    /** Pile heights, indexed [x][y]. */
    private int[][] tiles;

    /** Start cells of player 1 and player 2; null where not placed. */
    private Point[] starts = new Point[2];

    /** Creates an empty level of gridSize x gridSize cells. */
    public Level (int gridSize)
    {
        // Every pile starts at height 0.
        tiles = new int[gridSize][gridSize];
    }

    /** @return the pile heights, indexed [x][y]; changes go into the level */
    public int[][] getTiles()
    {
        // The array itself is returned, not a copy.
        return tiles;
    }

    /** @return the start cell of player 1 (0) or 2 (1), or null */
    public Point getStart (int player)
    {
        return starts[player];
    }

    /** Sets the start cell of player 1 (0) or 2 (1); null removes it. */
    public void setStart (int player, Point cell)
    {
        // player must be 0 or 1; any other index throws.
        starts[player] = cell;
    }
}
