/*
 * Serves as the child JVM's main class and forwards args to the main method of the class named
 * client. When the pointblank.sidebar.hidden property is exactly "true", it first sets up three
 * overlapping hiders before starting the client: a toolkit listener for newly opened windows, one
 * pass queued on the event thread, and a Swing timer that repeats that pass. Each pass looks only
 * at windows whose class is named RSFrame. It hides any descendant whose class name matches one of
 * two sidebar component names, and revalidates the window when something changed.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Timer;

public final class PointBlankClientSidebarBootstrap
{

    private PointBlankClientSidebarBootstrap()
    {
    }

    public static void main(final String[] args)
            throws Exception
    {
        // Any other value, including an unset property, launches the client with no hiding at all.
        if (!"true".equals(System.getProperty("pointblank.sidebar.hidden")))
        {
            runClient(args);
            return;
        }

        final AWTEventListener listener = new AWTEventListener()
        {
            @Override
            public void eventDispatched(final AWTEvent event)
            {
                // Only WINDOW_OPENED is handled; sidebar parts added after the window opens are
                // left to the repeated frame passes.
                if (event instanceof WindowEvent
                        && event.getID() == WindowEvent.WINDOW_OPENED)
                    hideInFrame(((WindowEvent) event).getWindow());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);

        EventQueue.invokeLater(new Runnable()
        {
            @Override public void run()
            {
                hideAllFrames();
            }
        });

        // Keep re-hiding for the first few seconds while the client builds its frame.
        final Timer startup = new Timer(100, null);
        startup.addActionListener(new ActionListener()
        {
            private int ticks;

            @Override public void actionPerformed(final ActionEvent event)
            {
                hideAllFrames();
                // With a 100 ms delay, 40 ticks stop the timer after about 4 seconds; the tick
                // counter is only touched on the event thread, where Swing timers fire.
                if (++ticks >= 40)
                    startup.stop();
            }
        });
        startup.start();

        // The hiders are in place before this call, so window events raised during the client's
        // own startup are already caught.
        runClient(args);
    }

    private static void runClient(final String[] args)
            throws Exception
    {
        try
        {
            // The class is loaded by name from the classpath that includes client.jar; args is
            // wrapped in an Object[] so that invoke passes it as one String[] argument instead of
            // spreading its elements.
            final Class<?> client = Class.forName("client");
            client.getMethod("main", String[].class).invoke(null, new Object[] {args});
        }
        catch (final InvocationTargetException exception)
        {
            // The client's own failure propagates unwrapped; a Throwable that is neither an
            // Exception nor an Error keeps its wrapper.
            final Throwable cause = exception.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw exception;
        }
    }

    private static void hideAllFrames()
    {
        final Frame[] frames = Frame.getFrames();
        for (int index = 0; index < frames.length; index++)
            hideInFrame(frames[index]);
    }

    static void hideInFrame(Window window)
    {
        if (window == null || !isGameWindow(window))
            return;
        // Swing components must be changed on the event dispatch thread, so calls already on it
        // act at once and others are queued onto it.
        if (EventQueue.isDispatchThread())
            hideElements(window);
        else
            EventQueue.invokeLater(new Runnable()
            {
                @Override public void run()
                {
                    hideElements(window);
                }
            });
    }

    private static boolean isGameWindow(final Window window)
    {
        return "RSFrame".equals(window.getClass().getName());
    }

    private static void hideElements(final Container container)
    {
        // Layout is redone only when something was actually hidden, so repeated timer passes over
        // an unchanged frame cause no revalidation.
        if (hideElementsRecursive(container))
        {
            container.invalidate();
            container.validate();
            container.repaint();
        }
    }

    /**
     * Depth-first walk; a matching component is hidden but not descended into, and the result is
     * true only if at least one still-visible target was hidden, so targets that are already
     * hidden never trigger another layout.
     */
    private static boolean hideElementsRecursive(final Container container)
    {
        boolean changed = false;
        final Component[] children = container.getComponents();
        for (int index = 0; index < children.length; index++)
        {
            final Component child = children[index];
            final String type = child.getClass().getName();
            if ("client.window.sidebar.ClientSidebarPanel".equals(type)
                    || "client.window.chrome.ClientTitleBar$SidebarArrow".equals(type))
            {
                if (child.isVisible())
                {
                    child.setVisible(false);
                    changed = true;
                }
                continue;
            }
            if (child instanceof Container)
                changed |= hideElementsRecursive((Container) child);
        }
        return changed;
    }
}
