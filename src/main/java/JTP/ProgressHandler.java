package JTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
Handles saving and loading of player progress and the features unlocked by it.
*/
public class ProgressHandler
{
    // result codes for setReachedLevel() return value:

    // progress wasn't saved
    public static final int FAILED_TO_SAVE = -1;

    // progress was saved but nothing has been unlocked
    public static final int SAVED = 0;

    // progress was saved and a feature has been unlocked
    public static final int UNLOCKED = 1;

    // indexes for unlockPoints and unlockMessages
    public static final int ONEP_CHALLENGE = 0;
    /**
     * These indexes run parallel to both unlockPoints and unlockMessages.
     */
    public static final int TWOP_COOP = 1;
    public static final int TWOP_CHALLENGE = 2;
    public static final int TWOP_VS = 3;
    public static final int TWOP_VS_ALT = 4;
    public static final int LOAD_CUSTOM = 5;
    public static final int EDITOR = 6;

    // path of the savefile
    private static String progressFileName = "Progress";

    // list of levels where a new feature will be unlocked (milestones!)
    // NOTE: if you change these values, remember to change their string counterparts under unlockMessages as well!
    private static final int[] unlockPoints = new int[] {30, 40, 50, 60, 70, 80, 90};

    // names of the features (must be in the same order as unlockPoints, above)
    // these are used in the unlock and request messages.
    private static final String[] unlockMessages = new String[]
    {
        "Challenge Mode",                         // index 0
        "Two Player Cooperative Mode",            // index 1
        "Two Player Challenge Mode",              // index 2
        "Two Player Versus Simultaneous Mode",    // index 3
        "Two Player Versus Alternate Mode",       // index 4
        "Custom Levelset loading",                // index 5
        "Editor"                                  // index 6
    };

    /** Changes the progress file destination.
     * NOTE: Should be called, if at all, ONLY before any other operation concerning file save/loads!
     * @param fileName New progress file destination. May be just a file name.
     * @throws NullPointerException if fileName is null.
    */
    public static void setProgressFilePath (String fileName) throws NullPointerException
    {
        // Null is rejected here so that new File() in load and save never receives a null path.
        if (fileName == null)
            throw new NullPointerException ("path is null");
        
        // Loads already done are not repeated, so progress read earlier from the old path is not
        // moved.
        progressFileName = fileName;
    }

    /** Returns the current progress file path.
     * @return Current progress file path. Default one is "Progress".
    */
    public static String getProgressFilePath()
    {
        return progressFileName;
    }

    /** Returns an unlock message associated with specified
     * unlock point (like "Two Player Cooperative Mode unlocked!"
     * if unlockPoint happened to be 40)
     * @param unlockPoint One Player Normal Mode level
     * @return associated unlock message, or null if none exists.
   */
    public static String getUnlockMessage (int unlockPoint)
    {
        // Only an exact milestone level gives a message. For example, 40 gives "Two Player
        // Cooperative Mode unlocked!" and 41 gives null.
        int unlockType = getUnlockType (unlockPoint);
        if (unlockType != -1)
            return unlockMessages[unlockType] + " unlocked!";
        else
            return null;
    }

    // helper method to get unlock type from unlockPoint, or -1 if there is none
    private static int getUnlockType (int unlockPoint)
    {
        // Matching is by exact value, and the first match wins.
        int unlockType = -1;
        for (int i = 0; i < unlockPoints.length; i++)
        {
            if (unlockPoint == unlockPoints[i])
            {
                unlockType = i;
                break;
            }
        }
        return unlockType;
    }

    /** Returns a type number of feature that will be unlocked if user
     * completes this level.
     * @param targetLevel level we are going to access
     * @return a type number of a feature we may unlock
     * or -1 if none is obtainable.
    */
    public static int levelWillUnlockMode (int targetLevel)
    {
        // Levels that are not milestones return -1 straight away.
        int feature = getUnlockType (targetLevel);

        // the feature may already be unlocked
        if (isMilestoneLevel (targetLevel) && areaUnlocked (feature))
            feature = -1;

        return feature;
    }

    /** Returns the level the player needs to reach
     * to get the requested area.
     * @param type feature type
     * @return direct mapping to unlockPoints array.
     * @throws IllegalArgumentException if type is invalid
    */
    public static int getAreaUnlockPoint (int type)
    {
        // Checked against unlockMessages, which must stay the same length as unlockPoints.
        if (type < 0 || type > unlockMessages.length -1)
            throw new IllegalArgumentException ("type is invalid");

        return unlockPoints[type];
    }

    /** Returns what player needs to do to unlock requested mode.
     * @param type feature type
     * @param thisLevelOnly if true, the message is "Complete this level to
     * unlock ...", otherwise the required level is named.
     * @return the request message.
     * @throws IllegalArgumentException if type is invalid.
   */
    public static String getRequestMessage (int type, boolean thisLevelOnly)
    {
        if (type < 0 || type > unlockMessages.length -1)
            throw new IllegalArgumentException ("type is invalid");

        if (thisLevelOnly)
            return "Complete this level to unlock " +
                    unlockMessages[type];
        else
            return "Complete One Player Normal Mode level " +
                    unlockPoints[type] + " to unlock " +
                    unlockMessages[type];
    }

    /** Checks if specified feature has been unlocked.
     * @param type feature type
     * @return true if the feature is unlocked.
    */
    public static boolean areaUnlocked (int type) throws IllegalArgumentException
    {
        // A failed load returns -1, so nothing counts as unlocked; in developer mode everything is
        // unlocked.
        return getReachedLevel (false) >= getAreaUnlockPoint(type) ;
    }

    /** Checks if user has played any levels.
     * @param checkSolvedOnly passed on to getReachedLevel()
     * @see getReachedLevel()
    */
    public static boolean progressMade (boolean checkSolvedOnly)
    {
        // A failed load (-1) counts as no progress.
        return getReachedLevel (checkSolvedOnly) > 0;
    }

    /** Returns the reached level from the progress file.
     * @param checkSolvedOnly  selects which reached level of the progress is returned.
     * @return reached level, -1 if loading failed, or Integer.MAX_VALUE in developer mode.
     * @see    Progress
    */
    public static int getReachedLevel (boolean checkSolvedOnly)
    {
        // Developer mode skips the file completely.
        if (!Main.develModeOn())
        {
            Progress progress = null;
            try
            {
                // loadProgress never returns null, so the 0 branch does not run.
                progress = loadProgress();
                if (progress == null) // none saved
                    return 0;
                else
                    return progress.getReachedLevel (checkSolvedOnly);
            }
            catch (Exception e)
            {
                // -1 here means the load failed, not that a save failed; the same constant is
                // reused for it.
                return FAILED_TO_SAVE;
            }
        }
        else
            return Integer.MAX_VALUE; // developer mode has everything reached
    }

    /** Sets reached level to specified level in progress file.
     * @param level  Reached level.
     * @param checkSolvedOnly  selects which reached level of the progress is set.
     * @return ProgressHandler unlock result (SAVED = no unlock, UNLOCKED = unlock, FAILED_TO_SAVE = not saved)
     * @see    Progress
    */
    public static int setReachedLevel (int level, boolean checkSolvedOnly) throws IllegalArgumentException
    {
        // An unreadable file gives a fresh Progress, which is then saved over the old file.
        Progress progress = loadProgress();
        // The previous value is taken before it is overwritten, so it can be compared with the new
        // level.
        int previousReachedLevel = progress.getReachedLevel (checkSolvedOnly);
        progress.setReachedLevel (level, checkSolvedOnly);
        try
        {
            // Only a write that succeeds can report an unlock.
            saveProgress (progress);
            // a feature is unlocked only when a new milestone level is reached
            if (level > previousReachedLevel && !checkSolvedOnly)
            {
                // Reaching level 40 from 35 unlocks a feature; reaching level 45 from 35 skips
                // past 40 and reports no unlock.
                if (isMilestoneLevel (level))
                    return UNLOCKED;
            }

            // This also covers a lower level, which is saved anyway.
            return SAVED;
        }
        catch (IOException e)
        {
            return FAILED_TO_SAVE;
        }
    }

    /** Loads the progress file and returns it as Progress instance.
     * @return loaded progress, or a new Progress if none could be loaded.
    */
    public static Progress loadProgress()
    {
        // Any failure (missing, unreadable, corrupt or wrong-class file) leaves this null and a
        // fresh Progress is returned.
        Progress progress = null;

        // check if we have a existing savegame...
        try
        {
            // A relative path resolves against the process's working directory.
            File file = new File (progressFileName);
            if (file.exists())
            {
                if (!file.canRead())
                    throw new IOException ("Could not read progress file " + progressFileName);

                try (FileInputStream fileStream = new FileInputStream (file);
                    ObjectInputStream objectStream = new ObjectInputStream (fileStream))
                {
                    // The file must contain a serialized Progress whose class is compatible with
                    // the current one.
                    progress = (Progress) objectStream.readObject();
                }
            }
        }
        catch (Exception e)
        {
        }

        // fall back to empty progress
        if (progress == null)
            progress = new Progress();

        // Never null.
        return progress;
    }

    /** Writes specified Progress to file.
     * @param progress  Progress to serialize.
     * @throws NullPointerException  If progress is null.
    */
    public static void saveProgress (Progress progress) throws IOException, NullPointerException
    {
        // Checked before the file is opened, so a null argument does not truncate the existing
        // file.
        if (progress == null)
            throw new NullPointerException ("progress is null");

        // The progress is written beside the file first, so a failure during writing leaves the
        // saved progress as it was.
        File tempFile = new File (progressFileName + ".tmp");
        try (FileOutputStream fileStream = new FileOutputStream (tempFile);
            ObjectOutputStream objectStream = new ObjectOutputStream (fileStream))
        {
            objectStream.writeObject (progress);
        }
        Files.move (tempFile.toPath(), new File (progressFileName).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
    }

    // checks level number against a list that indicates where new stuff should be unlocked.
    // if, and only if, the number is found from the list, then the new feature gets unlocked.
    private static boolean isMilestoneLevel (int level)
    {
        // The same exact-match rule as getUnlockType; a level is a milestone exactly when that
        // method returns something other than -1.
        boolean found = false;
        for (int i = 0; i < unlockPoints.length; i++)
        {
            if (level == unlockPoints[i])
            {
                found = true;
                break;
            }
        }
        return found;
    }
}
