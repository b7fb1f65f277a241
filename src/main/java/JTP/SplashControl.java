package JTP;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.SplashScreen;

/** Draws a progress bar on the splash screen while the game loads.
*/
public class SplashControl
{
    /** Height of the progress bar in pixels. */
    private static final int barHeight = 8;

    /** Number of steps that fill the bar. */
    private int steps;

    /** Steps done so far. */
    private int step = 0;

    /** Colour of the bar. */
    private Color color;

    /** Creates the control.
     * @param steps number of updateProgress() calls that fill the bar
     * @param color bar colour
     * @param alpha bar opacity, 0 to 255
    */
    public SplashControl (int steps, Color color, int alpha)
    {
        this.steps = steps;
        // The alpha of the given colour is dropped and replaced with the alpha argument.
        this.color = new Color (color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /** Advances the bar one step; does nothing when no splash screen is showing. */
    public void updateProgress()
    {
        // The step is counted before the check, so the count stays right even while nothing is
        // drawn.
        step++;
        SplashScreen splash = SplashScreen.getSplashScreen();
        // getSplashScreen returns null when no splash image is set and after the splash has
        // closed.
        if (splash == null || !splash.isVisible())
            return;

        Dimension size = splash.getSize();
        Graphics2D g2 = splash.createGraphics();
        g2.setColor (color);
        // Multiplies before it divides, so width 400 at step 13 of 26 gives 200. Dividing first
        // would give 0. min keeps extra calls at full width, and steps must be above 0.
        g2.fillRect (0, size.height - barHeight, size.width * Math.min (step, steps) / steps, barHeight);
        g2.dispose();
        // Without update the drawing does not show on the splash.
        splash.update();
    }
}
