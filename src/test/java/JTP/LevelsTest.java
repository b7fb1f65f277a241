/*
 * Tests level-set files, the file chooser filter, game loading checks, saved progress with its
 * unlocks, and generated challenge levels. Dialogs raised during loading are answered by TestKit's
 * answer watcher, which also captures their text for the assertions. A generated level's
 * solvability is checked by a depth-first search over player moves. progressAndUnlocks expects no
 * progress at first, which holds because both this class's setup and start() point progress at a
 * fresh, nonexistent file.
 */
package JTP;

import static JTP.TestKit.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level set files, progress and unlocking, and generated levels. */
public class LevelsTest
{
    /** Uses a temporary progress file. */
    @BeforeClass
    public static void progressFile() throws Exception
    {
        // Creating then deleting the temp file yields a unique path with no file behind it, so
        // progress starts empty.
        File progress = File.createTempFile ("progress", null);
        progress.delete();
        progress.deleteOnExit();
        ProgressHandler.setProgressFilePath (progress.getPath());
    }

    /** A saved set loads back equal; a file that holds no set does not load. */
    @Test
    public void levelSetRoundTrip() throws Exception
    {
        // In the row strings, A sits on (0,0), the heights 1 and 2 fill (1,0) and (2,0), and B
        // sits on (2,1).
        LevelSet set = set (true, level ("A12", "..B"), level ("B5A"));
        File file = File.createTempFile ("set", ".dat");
        file.deleteOnExit();
        set.save (file.getPath());
        LevelSet loaded = LevelSet.load (file.getPath());
        assertTrue (loaded.isTwoPlayer());
        assertEquals (2, loaded.getSize());
        for (int i = 0; i < 2; i++)
        {
            // assertArrayEquals compares the nested tile arrays element by element, not by
            // reference.
            assertArrayEquals (set.getLevel (i).getTiles(), loaded.getLevel (i).getTiles());
            assertEquals (set.getLevel (i).getStart (0), loaded.getLevel (i).getStart (0));
            assertEquals (set.getLevel (i).getStart (1), loaded.getLevel (i).getStart (1));
        }

        // Overwriting the saved set with plain text must make load throw; any exception type
        // passes.
        try (FileOutputStream out = new FileOutputStream (file))
        {
            out.write ("not a level set".getBytes());
        }
        try
        {
            LevelSet.load (file.getPath());
            fail ("a file that is no level set loaded");
        }
        catch (Exception expected)
        {
        }
    }

    /** The chooser's filter lists folders and .dat files only. */
    @Test
    public void filterListsFoldersAndSets()
    {
        // The extension is given without its dot; the temp directory is accepted because it is a
        // folder.
        LevelSetFilter filter = new LevelSetFilter ("dat");
        assertTrue (filter.accept (new File (System.getProperty ("java.io.tmpdir"))));
        assertTrue (filter.accept (new File ("levels.dat")));
        assertFalse (filter.accept (new File ("levels.txt")));
    }

    /** Loading for the game refuses a set for the wrong number of players, a set with a level
     * lacking a start, and a file that is no set, telling why in a dialog; a fitting set starts.
    */
    @Test
    public void gameLoadChecksTheSet() throws Exception
    {
        start();
        GamePlayer game = (GamePlayer) get (screen, "gamePlayer");
        File file = File.createTempFile ("set", ".dat");
        file.deleteOnExit();
        set (false, level ("A1")).save (file.getPath());

        // The watcher starts before the call that opens the dialog, then clicks OK and keeps the
        // dialog's label text.
        AtomicReference<String> dialog = answer ("OK");
        // With the argument 1 a one-player set is refused and the dialog mentions one player; with
        // 0 it loads in game mode 0.
        assertFalse (IO.gameLoadLevelSet (game, file.getPath(), null, screen, 1, null));
        assertTrue (dialog.get().contains ("one player"));
        assertTrue (IO.gameLoadLevelSet (game, file.getPath(), null, screen, 0, null));
        assertEquals (0, game.getGameMode());

        set (true, level ("A1B")).save (file.getPath());
        // For a two-player set the argument 4 leads to a dialog whose Alternate answer gives game
        // mode 3.
        answer ("Alternate");
        assertTrue (IO.gameLoadLevelSet (game, file.getPath(), null, screen, 4, null));
        assertEquals (3, game.getGameMode());

        // The second level, A11, has no B, so the refusal names level 2.
        set (true, level ("A1B"), level ("A11")).save (file.getPath());
        dialog = answer ("OK");
        assertFalse (IO.gameLoadLevelSet (game, file.getPath(), null, screen, 1, null));
        assertTrue (dialog.get().contains ("Level 2 has no start of player 2"));

        // An empty file of zero bytes cannot be read as a set.
        new FileOutputStream (file).close();
        dialog = answer ("OK");
        assertFalse (IO.gameLoadLevelSet (game, file.getPath(), null, screen, 4, null));
        assertTrue (dialog.get().contains ("Could not read"));
    }

    /** Progress is saved per set and read back; milestones unlock in order, with their
     * messages; a corrupt file counts as no progress; devel mode unlocks everything.
    */
    @Test
    public void progressAndUnlocks() throws Exception
    {
        assertFalse (ProgressHandler.progressMade (false));
        // Reached levels are kept separately for each boolean flag, so 29 and 4 read back
        // independently.
        assertEquals (ProgressHandler.SAVED, ProgressHandler.setReachedLevel (29, false));
        assertEquals (ProgressHandler.SAVED, ProgressHandler.setReachedLevel (4, true));
        assertEquals (29, ProgressHandler.getReachedLevel (false));
        assertEquals (4, ProgressHandler.getReachedLevel (true));
        assertFalse (ProgressHandler.areaUnlocked (ProgressHandler.ONEP_CHALLENGE));
        assertEquals (ProgressHandler.ONEP_CHALLENGE, ProgressHandler.levelWillUnlockMode (30));

        // Reaching 30 returns UNLOCKED rather than SAVED, and afterwards level 30 no longer
        // reports a mode to unlock.
        assertEquals (ProgressHandler.UNLOCKED, ProgressHandler.setReachedLevel (30, false));
        assertTrue (ProgressHandler.areaUnlocked (ProgressHandler.ONEP_CHALLENGE));
        assertFalse (ProgressHandler.areaUnlocked (ProgressHandler.TWOP_COOP));
        assertEquals (-1, ProgressHandler.levelWillUnlockMode (30));
        assertEquals ("Challenge Mode unlocked!", ProgressHandler.getUnlockMessage (30));
        assertEquals (ProgressHandler.SAVED, ProgressHandler.setReachedLevel (40, true));

        // A single byte replaces the progress file; reading then gives level 0 and no progress for
        // either flag.
        try (FileOutputStream out = new FileOutputStream (ProgressHandler.getProgressFilePath()))
        {
            out.write (1);
        }
        assertEquals (0, ProgressHandler.getReachedLevel (false));
        assertFalse (ProgressHandler.progressMade (true));

        // The property is cleared in finally so that a failed assertion does not leave everything
        // unlocked for later tests.
        System.setProperty ("JTP.DevelMode", "true");
        try
        {
            assertTrue (ProgressHandler.areaUnlocked (ProgressHandler.EDITOR));
        }
        finally
        {
            System.clearProperty ("JTP.DevelMode");
        }
    }

    /** Every generated level has the asked tile count, no pile above the maximum, none near
     * the edge, starts on tiles, and is solvable.
    */
    @Test
    public void generatedLevelsAreSolvable()
    {
        for (boolean twoPlayer : new boolean[] {false, true})
        {
            LevelSet set = Challenge.genSet (4, 10, 3, 15, 2, 3, 3, twoPlayer);
            assertEquals (twoPlayer, set.isTwoPlayer());
            assertEquals (4, set.getSize());
            for (int i = 0; i < set.getSize(); i++)
            {
                Level level = set.getLevel (i);
                int[][] tiles = level.getTiles();
                int count = 0;
                for (int x = 0; x < 15; x++)
                {
                    for (int y = 0; y < 15; y++)
                    {
                        // Heights are summed, so count is the number of tiles rather than the
                        // number of occupied cells.
                        count += tiles[x][y];
                        assertTrue (tiles[x][y] <= 3);
                        // A nonzero pile may only lie inside columns and rows 2 to 12, two cells
                        // in from each edge.
                        assertTrue (tiles[x][y] == 0 || (x >= 2 && y >= 2 && x < 13 && y < 13));
                    }
                }
                // Level i must hold 3 + 3i tiles: 3, 6, 9 and 12.
                assertEquals (3 + i * 3, count);
                Point[] players = twoPlayer ? new Point[] {level.getStart (0), level.getStart (1)} : new Point[] {level.getStart (0)};
                for (Point p : players)
                    assertTrue (tiles[p.x][p.y] > 0);
                assertTrue ("level " + i + " is not solvable", solvable (tiles, players, count));
            }
        }
    }

    /** Searches for a sequence of moves that leaves only the tiles under the players. */
    private static boolean solvable (int[][] tiles, Point[] players, int count)
    {
        // Each move removes one tile, so the level is solved when one tile per player remains. For
        // example, A1 has count 2; moving right empties (0,0), and count 1 equals one player.
        if (count == players.length)
            return true;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int p = 0; p < players.length; p++)
        {
            for (int[] step : steps)
            {
                Point from = players[p];
                Point to = new Point (from.x + step[0], from.y + step[1]);
                // Moves off the grid, onto an empty cell, or onto the other player's cell are
                // skipped.
                if (to.x < 0 || to.y < 0 || to.x >= 15 || to.y >= 15 || tiles[to.x][to.y] == 0
                    || (players.length == 2 && to.equals (players[1 - p])))
                    continue;
                // The move is undone after the recursive call, so the next direction and the
                // caller see the tiles and players unchanged.
                tiles[from.x][from.y]--;
                players[p] = to;
                boolean solved = solvable (tiles, players, count - 1);
                players[p] = from;
                tiles[from.x][from.y]++;
                if (solved)
                    return true;
            }
        }
        // No player and no direction led to a solution from this state.
        return false;
    }
}
