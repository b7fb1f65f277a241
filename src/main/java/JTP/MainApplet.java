package JTP;

import java.io.File;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/** JTilePile main class for applet execution.
 * The difference between this and the Main class is where progress is stored:
 * on Windows it goes into the user profile directory (falling back to
 * HOMEPATH, TEMP, TMP or the current directory), elsewhere a relative path is used.
 *
 * The application is switched to applet mode, which disables operations
 * that would be inappropriate in a web browser, such as exiting.
*/
public class MainApplet extends JApplet
{
    /** Initializes the applet.
     * A Screen object creation occurs here.
    */
    @Override
    public void init()
    {
        // run JTP in applet mode
        Main.setAppletMode();

        // get the splash screen going
        SplashControl splash = new SplashControl (26, Main.progressColor, 255);

        // Shown in the browser status bar; start() replaces it with the "started" text once the
        // applet runs.
        showStatus ("Tile Pile Applet v1.02 loading...");

        // Credits go to the Java console only; the applet window never shows them.
        System.out.println ("JTilePile v1.02\n\n" +
                             "JTilePile Copyright (C) 2008 by N.Exemplar\n" +
                             "TilePile game concept (C) 2008 by D.Sampleton\n" +
                             "\"Komika\" TrueType fonts (C) 1999-2001 Q.Fontwright & Apostrophic Labs\n" +
                             "\"JGoodies Looks\" Look&Feel  (C) 2001-2008 H.Placeholder\n" +
                             "All rights reserved.\n");

        // Each updateProgress() call advances the splash bar one step, so the bar moves only after
        // the step before it has finished.
        splash.updateProgress();

        // set custom look and feel
        Main.setCustomLookAndFeel();

        splash.updateProgress();

        // save progress in a location suitable for the applet
        ProgressHandler.setProgressFilePath (getProgressPath());
        // The progress path was set before this point, so resolving the absolute path only affects
        // what gets logged here.
        try
        {
            System.out.println ("Progress will be saved to " +
                                 (new File (ProgressHandler.getProgressFilePath())).getAbsolutePath());
        }
        catch (SecurityException e)  // not permitted to resolve the absolute path
        {
            // Without permission to resolve the absolute path, the path is logged exactly as it
            // was set, which may be relative.
            System.out.println ("Progress will be saved to " + ProgressHandler.getProgressFilePath());
        }

        // default scale for Screen if no scale override is sent from browser
        double size = 1.0;

        // magnify (or shrink) the game size from HTML <PARAM> if scale is overridden
        String sizeTemp = getParameter ("scale");
        // With no "scale" parameter the screen keeps the default scale of 1.0.
        if (sizeTemp != null)
        {
            try
            {
                // Any number that parses is accepted, including zero or a negative value. For
                // example, "1.5" is logged as "Scale: 150.0%".
                size = Double.parseDouble (sizeTemp);
                System.out.println ("Scale: " + size*100.0 + "%");
            }
            catch (NumberFormatException e)
            {
                // When parsing fails, size keeps its default of 1.0.
                System.out.println ("Warning: Invalid scale factor specified");
            }
        }

        // check if we should enable quality rendering
        String qualityMode = getParameter ("hq");
        // The comparison ignores case, so "TRUE" and "True" also enable quality mode. Any other
        // value leaves rendering at its default.
        if (qualityMode != null && qualityMode.toLowerCase().equals ("true"))
        {
            // set quality rendering if it's enabled
            if (!Main.setProperty ("JTP.RenderQuality", Integer.toString (2)))
                System.out.println ("Warning: Failed to enable quality mode.");
            else
                System.out.println ("High quality scaling enabled");
        }

        // game screen and content are created here
        final Screen screen = new Screen (size);
        // The screen is added before start() runs, so the error dialog below has a parent even if
        // start() fails.
        add (screen);

        splash.updateProgress();

        // once everything that can fail is done, start the screen
        try
        {
            // If start() throws, the key listener is never attached, so the applet does not
            // respond to keys.
            screen.start (splash);
            // forward key input to the screen
            this.addKeyListener (screen.getKeyHandler());
        }
        catch (Exception e)
        {
            System.out.println ();
            // The trace goes to the console as well as into the dialog, so it survives after the
            // dialog is closed.
            e.printStackTrace();

            JOptionPane.showMessageDialog (this, "A fatal error occured:\n\n" +
                                           e.getMessage() + "\n" + Main.stackTraceToString (e),
                                           "Tile Pile v1.02 Error",
                                           JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Starts the applet.
    */
    @Override
    public void start()
    {
        // Runs each time the browser starts the applet, not only once after init().
        showStatus ("Tile Pile Applet v1.02 started");
    }

    /** Finds a valid path where to save progress.
     * @return Path to save progress, or just ".TilePile.APPLET_Progress"
     * if not on Windows or unable to retrieve where the user directory lives.
    */
    private String getProgressPath()
    {
        // get a default path
        String dirPath = ".TilePile.APPLET_Progress";
        // Any SecurityException from a property or environment lookup leaves dirPath as the bare
        // relative default.
        try
        {
            // userDir stays null on systems other than Windows, and then the path is left
            // relative.
            String userDir = null;

            // check if it is windows
            if (System.getProperty ("os.name").toLowerCase().indexOf ("windows") != -1)
            {
                // try the user profile folder first
                userDir = System.getenv ("USERPROFILE");
                // HOMEPATH is tried only when USERPROFILE is not set at all; an empty value is
                // used as it is.
                if (userDir == null)
                    userDir = System.getenv ("HOMEPATH");

                // The temp variables are checked only if both profile variables are missing.
                if (userDir == null)
                {
                    // fall back to the temp directory...
                    userDir = System.getenv ("TEMP");
                    if (userDir == null)
                    {
                        // If TMP is missing as well, "." puts the file in the current directory.
                        // For example, the path becomes ".\.TilePile.APPLET_Progress".
                        userDir = System.getenv ("TMP");
                        // ...or the current directory as a last resort
                        if (userDir == null)
                            userDir = ".";
                    }
                }

                // put progress in the found directory
                dirPath = userDir + System.getProperty ("file.separator") + dirPath;
            }
        }
        catch (SecurityException e)
        {
            // not permitted to read the properties or environment
            System.out.println ("Warning: Not enough permissions to find out where user profile lives, using default directory.");
        }

        // On Windows this is the directory found above joined to the file name; elsewhere it is
        // the bare file name.
        return dirPath;
    }
}
