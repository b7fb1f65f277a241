package JTP;

import java.io.Serializable;

/** The player's progress: the reached level of the one player and the cooperative
 * default sets, and the highscore tables of the two challenge modes.
*/
public class Progress implements Serializable
{
    /** Kept fixed so that saved progress stays readable. */
    private static final long serialVersionUID = 1L;

    /** Number of entries in a highscore table. */
    public static final int TABLE_SIZE = 10;

    /** Reached level of the one player (0) and the cooperative (1) set. */
    private int[] reachedLevels = new int[2];

    /** Highscore names of the one player (0) and the cooperative (1) table; null for empty. */
    private String[][] names = new String[2][TABLE_SIZE];

    /** Highscores of the one player (0) and the cooperative (1) table. */
    private int[][] scores = new int[2][TABLE_SIZE];

    /** @param coop true for the cooperative set
     * @return the number of levels solved in order
    */
    public int getReachedLevel (boolean coop)
    {
        // Index 0 is the one player set and 1 the cooperative set, the same in all three arrays.
        return reachedLevels[coop ? 1 : 0];
    }

    /** Sets the reached level of the one player or the cooperative set. */
    public void setReachedLevel (int level, boolean coop)
    {
        // The value is stored without a range check.
        reachedLevels[coop ? 1 : 0] = level;
    }

    /** @return the names of a highscore table, best first; changes go into the progress */
    public String[] getNames (boolean coop)
    {
        // Arrays read back from saved progress keep the length they were saved with, so changing
        // TABLE_SIZE does not resize them.
        return names[coop ? 1 : 0];
    }

    /** @return the scores of a highscore table, best first; changes go into the progress */
    public int[] getScores (boolean coop)
    {
        return scores[coop ? 1 : 0];
    }
}
