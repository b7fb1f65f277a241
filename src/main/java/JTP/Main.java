package JTP;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

/** JTilePile main class for desktop execution.
 * Progress is saved at ProgressHandler's default path.
*/
public class Main
{
    /** Colour of the progress bar drawn on the splash screen. */
    public static final Color progressColor = new Color (245, 186, 92);

    /** True when the game runs as an applet. */
    private static boolean appletMode = false;

    /** Starts the game in a window.
     * @param args not used
    */
    public static void main (String[] args)
    {
        // The bar is full after 26 updateProgress calls in all, and the three calls here count
        // towards them. Alpha 255 draws it opaque.
        SplashControl splash = new SplashControl (26, progressColor, 255);

        System.out.println ("JTilePile v1.02\n");
        splash.updateProgress();

        // Set before any Swing component is made, so the frame and the error dialog both use it.
        setCustomLookAndFeel();
        splash.updateProgress();

        final JFrame frame = new JFrame ("Tile Pile v1.02");
        final Screen screen = new Screen (1.0);
        frame.add (screen);
        frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
        frame.setResizable (false);
        // pack makes the canvas displayable, which Screen.start needs for its buffer strategy
        frame.pack();
        frame.setLocationRelativeTo (null);
        splash.updateProgress();

        try
        {
            screen.start (splash);
            // forward key input and window deactivation to the screen
            frame.addKeyListener (screen.getKeyHandler());
            frame.addWindowListener (new WindowAdapter()
            {
                @Override
                public void windowDeactivated (WindowEvent e)
                {
                    screen.handleDeactivation();
                }
            });
            // showing the window closes the splash screen
            frame.setVisible (true);
            screen.requestFocus();
        }
        catch (Exception e)
        {
            System.out.println ();
            e.printStackTrace();

            // getMessage() may be null, which shows as "null" above the trace.
            JOptionPane.showMessageDialog (frame, "A fatal error occured:\n\n" +
                                           e.getMessage() + "\n" + stackTraceToString (e),
                                           "Tile Pile v1.02 Error",
                                           JOptionPane.ERROR_MESSAGE);
            // The packed frame keeps the event thread alive, so the program would not end on its
            // own after the dialog closes.
            System.exit (1);
        }
    }

    /** Switches the game to applet mode. */
    public static void setAppletMode()
    {
        appletMode = true;
    }

    /** @return true when the game runs as an applet. */
    public static boolean inAppletMode()
    {
        return appletMode;
    }

    /** Sets the JGoodies Looks look and feel; on failure the default one is kept. */
    public static void setCustomLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel (new PlasticXPLookAndFeel());
        }
        catch (Exception e)
        {
            System.out.println ("Warning: Failed to set the custom look and feel (" + e + ")");
        }
    }

    /** Sets a system property.
     * @return false if the property could not be set
    */
    public static boolean setProperty (String key, String value)
    {
        // System.setProperty throws SecurityException when a security manager forbids it.
        try
        {
            System.setProperty (key, value);
            return true;
        }
        catch (SecurityException e)
        {
            return false;
        }
    }

    /** @return true when the system property JTP.DevelMode is "true". */
    public static boolean develModeOn()
    {
        // The check is case sensitive: "TRUE", any other value or no value means off.
        return "true".equals (System.getProperty ("JTP.DevelMode"));
    }

    /** @return the stack trace of t as text. */
    public static String stackTraceToString (Throwable t)
    {
        StringWriter text = new StringWriter();
        t.printStackTrace (new PrintWriter (text));
        return text.toString();
    }
}
