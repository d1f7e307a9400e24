// Part of the game client stand-in (see stubs/client.java): the client's sidebar panel.
package client.window.sidebar;

import java.awt.Dimension;
import javax.swing.JPanel;

public class ClientSidebarPanel extends JPanel
{
    public ClientSidebarPanel()
    {
        setPreferredSize(new Dimension(120, 0));
    }
}
