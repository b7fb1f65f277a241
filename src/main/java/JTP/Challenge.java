package JTP;

import java.awt.Point;
import java.util.Random;

/** Generates solvable level sets.
*/
public class Challenge
{
    /** Steps to the four neighbouring cells. */
    private static final int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Source of randomness. */
    private static final Random random = new Random();

    /** Generates a set in which level i has minTiles + i * increment tiles.
     * Each level is made by walking backwards from the cells where the players end: every
     * backward step onto a cell adds a tile there, so playing the walk forwards solves it.
     * @param lives not used by the generator
     * @param tileOffset no tile lies within this many cells of the edge
     * @param maxHeight no pile is higher than this
    */
    public static LevelSet genSet (int levels, int lives, int minTiles, int gridSize, int tileOffset,
                                   int maxHeight, int increment, boolean twoPlayer)
    {
        LevelSet set = new LevelSet (twoPlayer);
        for (int i = 0; i < levels; i++)
        {
            Level level = null;
            // a walk that gets stuck is retried
            while (level == null)
                level = walk (minTiles + i * increment, gridSize, tileOffset, maxHeight, twoPlayer);
            set.addLevel (i, level);
        }
        return set;
    }

    /** Makes one level by a backward walk.
     * @return the level, or null if the walk got stuck
    */
    private static Level walk (int tiles, int gridSize, int tileOffset, int maxHeight, boolean twoPlayer)
    {
        Level level = new Level (gridSize);
        int[][] heights = level.getTiles();
        // Cells per side that may hold tiles; e.g. gridSize 10 and tileOffset 2 give span 6, cells
        // 2 to 7. nextInt needs a span above 0.
        int span = gridSize - 2 * tileOffset;
        int players = twoPlayer ? 2 : 1;
        Point[] positions = new Point[players];
        for (int p = 0; p < players; p++)
        {
            do
                positions[p] = new Point (tileOffset + random.nextInt (span), tileOffset + random.nextInt (span));
            while (p == 1 && positions[1].equals (positions[0]));
            heights[positions[p].x][positions[p].y] = 1;
        }

        // The end cells already hold one tile each, so the count starts at players.
        for (int placed = players; placed < tiles; placed++)
        {
            int p = random.nextInt (players);
            int first = random.nextInt (4);
            Point next = null;
            for (int d = 0; d < 4 && next == null; d++)
            {
                int[] dir = directions[(first + d) % 4];
                Point cell = new Point (positions[p].x + dir[0], positions[p].y + dir[1]);
                if (cell.x >= tileOffset && cell.x < gridSize - tileOffset &&
                    cell.y >= tileOffset && cell.y < gridSize - tileOffset &&
                    heights[cell.x][cell.y] < maxHeight && (players == 1 || !cell.equals (positions[1 - p])))
                    next = cell;
            }
            // The whole level is dropped; genSet retries without limit.
            if (next == null)
                return null;
            heights[next.x][next.y]++;
            positions[p] = next;
        }

        // Where the walks stop is where forward play begins.
        for (int p = 0; p < players; p++)
            level.setStart (p, positions[p]);
        return level;
    }
}
