package JTP;

import java.awt.Component;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** File dialogs and level set loading for the game and the editor.
*/
public class IO
{
    /** Dialog titles for the getUserFile modes. */
    private static final String[] chooserTitles = {"Open a level set", "Name a new level set", "Open a level set to edit"};

    /** Asks the user for a file.
     * @param mode 0 open a set to play, 1 name a new set, 2 open a set to edit
     * @param extension added to a new set's name when missing
     * @return the file's path, or null when cancelled
    */
    public static String getUserFile (JFileChooser chooser, int mode, String extension, Component parent)
    {
        chooser.setDialogTitle (chooserTitles[mode]);
        // Mode 1 uses the save dialog so that the name of a file that does not exist yet can be
        // entered.
        int result = (mode == 1) ? chooser.showSaveDialog (parent) : chooser.showOpenDialog (parent);
        if (result != JFileChooser.APPROVE_OPTION)
            return null;

        String fileName = chooser.getSelectedFile().getPath();
        // The extension is added only to new sets; an opened file's path is returned as chosen.
        if (mode == 1 && !fileName.endsWith ("." + extension))
            fileName += "." + extension;
        return fileName;
    }

    /** Loads a level set into the game, unless it is for the other number of players or a
     * level lacks a start that its players need.
     * @param type 0 one player, 1 cooperative, 4 versus (the user picks simultaneous or alternate)
     * @return false if the set was not loaded; the reason is told in a dialog
    */
    public static boolean gameLoadLevelSet (GamePlayer gamePlayer, String fileName, JOptionPane optionPane,
                                            Component parent, int type, Graphics2D g2)
    {
        LevelSet set = loadSet (fileName, parent);
        if (set == null)
            return false;
        // Type 0 needs a one player set; every other type needs a two player set.
        if (set.isTwoPlayer() != (type != 0))
        {
            JOptionPane.showMessageDialog (parent, "This level set is for " + (set.isTwoPlayer() ? "two players." : "one player."),
                                           "Wrong level set", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Every level is checked for the start of each player the set has before anything is
        // handed to the game.
        for (int i = 0; i < set.getSize(); i++)
            for (int p = 0; p < (set.isTwoPlayer() ? 2 : 1); p++)
                if (set.getLevel (i).getStart (p) == null)
                {
                    JOptionPane.showMessageDialog (parent, "Level " + (i + 1) + " has no start of player " + (p + 1) + ".",
                                                   "Unfinished level set", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

        int mode = type;
        if (type == 4)
        {
            int choice = JOptionPane.showOptionDialog (parent, "How do you want to play?", "Versus",
                                                       JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                       null, new String[] {"Simultaneous", "Alternate"}, null);
            // Closing the dialog gives a negative choice, which cancels loading.
            if (choice < 0)
                return false;
            // Simultaneous gives mode 2 and Alternate gives mode 3.
            mode = 2 + choice;
        }
        gamePlayer.setLevelSet (set, mode, false, g2);
        return true;
    }

    /** Opens a level set in the editor: an existing file is loaded, a new name starts a set of
     * one empty level for the number of players the user picks.
     * @return false if no set was opened
    */
    public static boolean editorLoadLevelSet (Editor editor, String fileName, JOptionPane optionPane,
                                              Component parent, Graphics2D g2)
    {
        LevelSet set;
        // A missing file means a new set. Nothing is written to disk here.
        if (new File (fileName).exists())
        {
            set = loadSet (fileName, parent);
            if (set == null)
                return false;
        }
        else
        {
            int choice = JOptionPane.showOptionDialog (parent, "Players in the new level set:", "New level set",
                                                       JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                       null, new String[] {"One", "Two"}, null);
            if (choice < 0)
                return false;
            // Choice 1 is "Two", so it makes a two player set.
            set = new LevelSet (choice == 1);
            // A new set holds one level, so the editor never starts with an empty set.
            set.addLevel (0, new Level (editor.getGridSize()));
        }
        editor.setLevelSet (set, fileName);
        return true;
    }

    /** @return the set in fileName, or null after telling the user in a dialog that it could not be read */
    private static LevelSet loadSet (String fileName, Component parent)
    {
        try
        {
            // Every exception is caught, so a damaged or unreadable file ends in the dialog
            // instead of propagating.
            return LevelSet.load (fileName);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog (parent, "Could not read the level set " + fileName,
                                           "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
