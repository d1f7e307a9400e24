// Stand-in for the game client host (class `client` in Game/Client/client.jar): not the game.
// It reports the server it was given, signals readiness the way the launcher waits for, and,
// where a display exists, opens an RSFrame holding the sidebar panel and arrow the launcher hides.

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.Component;
import java.io.InputStream;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import client.window.chrome.ClientTitleBar;
import client.window.sidebar.ClientSidebarPanel;

public class client
{
    public static void main(final String[] args)
            throws Exception
    {
        final long started = System.currentTimeMillis();
        System.out.println("sia08.server=" + System.getProperty("sia08.server"));
        System.out.println("pointblank.lobby.host=" + System.getProperty("pointblank.lobby.host"));
        System.out.println("pointblank.lobby.port=" + System.getProperty("pointblank.lobby.port"));
        if (GraphicsEnvironment.isHeadless())
        {
            System.out.println("[startup] Login screen Ready in " + (System.currentTimeMillis() - started) + " ms");
            // No window to close: stay alive until the launcher that started us goes away.
            final InputStream in = System.in;
            while (in.read() != -1)
            {
            }
            return;
        }
        SwingUtilities.invokeAndWait(new Runnable()
        {
            @Override public void run()
            {
                new RSFrame().setVisible(true);
            }
        });
        System.out.println("[startup] Login screen Ready in " + (System.currentTimeMillis() - started) + " ms");
    }
}

class RSFrame extends JFrame
{
    RSFrame()
    {
        super("Game client stand-in");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(watch(new ClientTitleBar.SidebarArrow()), BorderLayout.NORTH);
        add(new JLabel("Game client stand-in", JLabel.CENTER), BorderLayout.CENTER);
        add(watch(new ClientSidebarPanel()), BorderLayout.EAST);
        setSize(480, 320);
    }

    private static Component watch(final Component component)
    {
        component.addComponentListener(new ComponentAdapter()
        {
            @Override public void componentHidden(final ComponentEvent event)
            {
                System.out.println("hidden " + component.getClass().getName());
            }
        });
        return component;
    }
}
