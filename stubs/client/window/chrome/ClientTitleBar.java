// Part of the game client stand-in (see stubs/client.java): the title bar's sidebar arrow.
package client.window.chrome;

import javax.swing.JButton;

public class ClientTitleBar
{
    public static class SidebarArrow extends JButton
    {
        public SidebarArrow()
        {
            super(">");
        }
    }
}
