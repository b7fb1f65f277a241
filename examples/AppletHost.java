// Stand-in for the web browser that hosts the applet: a window, the applet's <PARAM>
// values from name=value arguments, and a status bar that prints. Nothing more.
// Run against the built jar: java -cp target/jtp.jar examples/AppletHost.java scale=1.5 hq=true

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

import JTP.MainApplet;

@SuppressWarnings ("removal")
public class AppletHost
{
    /** Shows MainApplet in a window, with the given name=value parameters. */
    public static void main (String[] args)
    {
        final HashMap<String, String> parameters = new HashMap<String, String>();
        // Splits each argument at its first '=', so a value may hold more '=' signs; a later
        // argument with the same name replaces an earlier one, and an argument without '=' makes
        // substring throw.
        for (String arg : args)
            parameters.put (arg.substring (0, arg.indexOf ('=')), arg.substring (arg.indexOf ('=') + 1));

        // the status bar prints; the browser's other services are not there
        final AppletContext context = (AppletContext) Proxy.newProxyInstance (AppletHost.class.getClassLoader(),
            new Class<?>[] {AppletContext.class}, (proxy, method, methodArgs) ->
            {
                if (method.getName().equals ("showStatus"))
                    System.out.println ("Status: " + methodArgs[0]);
                return null;
            });

        MainApplet applet = new MainApplet();
        applet.setStub (new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            // A name that was not given answers null, as a missing PARAM does.
            public String getParameter (String name) { return parameters.get (name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize (int width, int height) { }
        });

        JFrame frame = new JFrame ("Tile Pile Applet");
        frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
        frame.add (applet);
        // the applet's screen needs a displayable window before init
        frame.pack();
        applet.init();
        // A second pack fits the window to the size the applet has after init.
        frame.pack();
        frame.setVisible (true);
        applet.start();
    }
}
