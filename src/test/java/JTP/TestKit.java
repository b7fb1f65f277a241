package JTP;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Test helpers: the game started in a window as Main starts it, input as the program
 * receives it, and a look at private state.
*/
class TestKit
{
    /** The started screen. */
    static Screen screen;

    /** Starts the game in a window, with progress in a new temporary file. */
    static Screen start() throws Exception
    {
        // The progress path is set before the Screen is built, and points to a file that does not
        // exist yet.
        File progress = File.createTempFile ("progress", null);
        progress.delete();
        progress.deleteOnExit();
        ProgressHandler.setProgressFilePath (progress.getPath());
        // Each call builds a new frame and Screen and replaces screen. The window is made visible
        // after start.
        onEdt (() ->
        {
            JFrame frame = new JFrame();
            screen = new Screen (1.0);
            frame.add (screen);
            frame.pack();
            screen.start (new SplashControl (26, Main.progressColor, 255));
            frame.setVisible (true);
            return null;
        });
        return screen;
    }

    /** Runs task on the event dispatch thread and returns its result. */
    static <T> T onEdt (Callable<T> task) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // This must not be called on the event dispatch thread. Exceptions from task are rethrown
        // here. An Error such as a failed assert inside task comes out of invokeAndWait as an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait (() ->
        {
            try
            {
                result.set (task.call());
            }
            catch (Exception e)
            {
                failure.set (e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    /** Presses and releases a key through the screen's key handler. */
    static void key (int code) throws Exception
    {
        onEdt (() ->
        {
            KeyHandler keys = screen.getKeyHandler();
            // Press and release run in one task, so nothing else on the event thread runs between
            // them.
            keys.keyPressed (new KeyEvent (screen, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
            keys.keyReleased (new KeyEvent (screen, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** Clicks the left mouse button at a point of the screen. */
    static void click (Point p) throws Exception
    {
        // Robot needs a real, non-headless display.
        Robot robot = new Robot();
        Point origin = onEdt (() -> screen.getLocationOnScreen());
        robot.mouseMove (origin.x + p.x, origin.y + p.y);
        robot.delay (100);
        robot.mousePress (InputEvent.BUTTON1_DOWN_MASK);
        robot.delay (50);
        robot.mouseRelease (InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        // This empty task flushes the event queue, so the click is handled before return.
        onEdt (() -> null);
    }

    /** @return the centre of r */
    static Point center (Rectangle r)
    {
        return new Point ((int) r.getCenterX(), (int) r.getCenterY());
    }

    /** @return the value of a private field */
    static Object get (Object target, String name) throws Exception
    {
        // The search walks up from the runtime class. A name found nowhere up to Object throws
        // NoSuchFieldException.
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField (name);
                f.setAccessible (true);
                return f.get (target);
            }
            catch (NoSuchFieldException e)
            {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }

    /** @return the value of a private field, for use inside a condition */
    static Object peek (Object target, String name)
    {
        try
        {
            // Checked exceptions are wrapped because BooleanSupplier cannot throw them.
            return get (target, name);
        }
        catch (Exception e)
        {
            throw new RuntimeException (e);
        }
    }

    /** Calls a private method of the screen by name on the event dispatch thread. */
    static Object call (Object target, String name, Object... args) throws Exception
    {
        // Only methods declared on the runtime class itself are searched, matched by name and
        // argument count. The first match is invoked, and invoke unboxes boxed arguments.
        for (Method m : target.getClass().getDeclaredMethods())
        {
            if (m.getName().equals (name) && m.getParameterCount() == args.length)
            {
                m.setAccessible (true);
                return onEdt (() -> m.invoke (target, args));
            }
        }
        throw new NoSuchMethodException (name);
    }

    /** Waits up to ms milliseconds for a condition read on the event dispatch thread. */
    static boolean waitFor (BooleanSupplier condition, long ms) throws Exception
    {
        // The condition is polled every 50 ms on the event thread. A timeout returns false rather
        // than throwing, and the wait may overrun ms by one poll.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            if (onEdt (() -> condition.getAsBoolean()))
                return true;
            Thread.sleep (50);
        }
        return false;
    }

    /** Answers the next dialog that shows by clicking its button with the given text.
     * @return the dialog's message, once answered
    */
    static AtomicReference<String> answer (String button)
    {
        AtomicReference<String> seen = new AtomicReference<String>();
        // Call this before the action that shows the dialog. The thread polls every 100 ms and
        // stops once a dialog is answered. As a daemon, it does not keep the JVM running if none
        // shows.
        Thread t = new Thread (() ->
        {
            while (seen.get() == null)
            {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        SwingUtilities.invokeLater (() -> press ((JDialog) w, button, seen));
                try
                {
                    Thread.sleep (100);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        });
        t.setDaemon (true);
        t.start();
        return seen;
    }

    /** Clicks the button of a dialog with the given text, noting the dialog's labels. */
    private static void press (java.awt.Container c, String button, AtomicReference<String> seen)
    {
        for (java.awt.Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && button.equals (((AbstractButton) child).getText()) && seen.get() == null)
            {
                // The labels are read before doClick, which closes the dialog.
                seen.set (text (SwingUtilities.getWindowAncestor (child)));
                ((AbstractButton) child).doClick();
            }
            else if (child instanceof java.awt.Container)
                press ((java.awt.Container) child, button, seen);
        }
    }

    /** @return the texts of the labels in a container */
    private static String text (java.awt.Container c)
    {
        StringBuilder all = new StringBuilder();
        for (java.awt.Component child : c.getComponents())
        {
            // Labels are joined with no separator, so callers match with contains.
            if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null)
                all.append (((javax.swing.JLabel) child).getText());
            else if (child instanceof java.awt.Container)
                all.append (text ((java.awt.Container) child));
        }
        return all.toString();
    }

    /** Builds a level: one row a string, digits are heights, A and B the players' starts on a
     * single tile; the rest of the 15 x 15 grid is empty.
    */
    static Level level (String... rows)
    {
        // Rows are y and characters are x, stored as tiles[x][y]. A and B are starts 0 and 1 on
        // height 1, and any other non-digit is empty. "A2" gives 1 at (0, 0) with start 0, and 2
        // at (1, 0).
        Level level = new Level (15);
        for (int y = 0; y < rows.length; y++)
        {
            for (int x = 0; x < rows[y].length(); x++)
            {
                char c = rows[y].charAt (x);
                level.getTiles()[x][y] = Character.isDigit (c) ? c - '0' : (c == 'A' || c == 'B') ? 1 : 0;
                if (c == 'A' || c == 'B')
                    level.setStart (c - 'A', new Point (x, y));
            }
        }
        return level;
    }

    /** @return a set of the given levels */
    static LevelSet set (boolean twoPlayer, Level... levels)
    {
        LevelSet set = new LevelSet (twoPlayer);
        for (Level l : levels)
            set.addLevel (set.getSize(), l);
        return set;
    }
}
