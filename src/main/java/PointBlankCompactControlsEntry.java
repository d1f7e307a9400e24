/*
 * Starts the outlined-progress entry, then polls Swing's frames until it finds a displayable
 * JFrame of exactly 610 by 355 and restyles it once. Restyling walks the content pane, finds a
 * label in a fixed vertical band, the auto-update checkbox by component name and three buttons by
 * their text, hides them, and adds custom-painted replacements. The replacements never act on
 * their own: each forwards to its hidden original through doClick, and a per-frame timer copies
 * the originals' enabled state back onto them. A root-pane client property marks a frame as done,
 * so later polls leave it alone.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class PointBlankCompactControlsEntry {
    /**
     * Client-property key put on the root pane once the replacements are installed. apply checks
     * it first, so the 150 ms poll can keep finding the same frame without adding duplicates.
     */
    private static final String APPLIED="pointblank.compact.controls.applied";
    /**
     * Classpath images for the checkbox replacement. read returns null when one is missing, and
     * AutoUpdateControl then reserves a 19-pixel slot with no image.
     */
    private static final String REMEMBER_OFF="/client/branding/theme/remember-off.png";
    private static final String REMEMBER_ON="/client/branding/theme/remember-on.png";
    private static final String DISCORD_URL="https://discord.gg/example";
    private PointBlankCompactControlsEntry(){}
    /**
     * The delegated main runs first. installHook is then queued on the event dispatch thread, and
     * because Swing timers fire on that thread, all later component changes here happen there too.
     */
    public static void main(String[] args){
        PointBlankOutlinedProgressEntry.main(args);
        SwingUtilities.invokeLater(new Runnable(){public void run(){installHook();}});
    }
    private static void installHook(){
        // Polls every 150 ms for as long as the application runs and is never stopped. The APPLIED
        // marker is what keeps repeated apply calls from restyling twice.
        Timer timer=new Timer(150,new ActionListener(){
            public void actionPerformed(ActionEvent event){
                JFrame frame=findTargetFrame();
                if(frame!=null)apply(frame);
            }
        });
        timer.setRepeats(true);
        timer.start();
    }
    /**
     * Returns the first displayable JFrame whose size is exactly 610 by 355, or null. A window
     * that differs by even one pixel is not matched, and frames are checked in the order
     * Frame.getFrames returns them.
     */
    private static JFrame findTargetFrame(){
        Frame[] frames=Frame.getFrames();
        for(Frame frame:frames){
            if(frame instanceof JFrame&&frame.isDisplayable()&&frame.getWidth()==610&&frame.getHeight()==355)return(JFrame)frame;
        }
        return null;
    }
    private static void apply(JFrame frame){
        final JRootPane rootPane=frame.getRootPane();
        // The frame is already restyled, so returning here stops each poll from adding another set
        // of controls.
        if(Boolean.TRUE.equals(rootPane.getClientProperty(APPLIED)))return;
        // The cast assumes the content pane is a JPanel. Any other container type throws
        // ClassCastException inside the timer callback.
        final JPanel contentPane=(JPanel)frame.getContentPane();
        List<Component> components=new ArrayList<Component>();
        // Flattens the whole component tree depth-first, so controls nested in sub-panels are
        // found too.
        collect(contentPane,components);
        JLabel targetLabel=null;JCheckBox originalAuto=null;JButton originalPlay=null;JButton originalCheck=null;JButton originalRepair=null;
        for(Component component:components){
            // If several labels fall in the band from y 238 up to but not including 272, the last
            // one in traversal order wins. The y is relative to each label's own parent. The check
            // and repair buttons each match either of two captions.
            if(component instanceof JLabel){JLabel label=(JLabel)component;if(label.getY()>=238&&label.getY()<272)targetLabel=label;}
            else if(component instanceof JCheckBox&&"pointblank.auto-update".equals(component.getName()))originalAuto=(JCheckBox)component;
            else if(component instanceof JButton){JButton button=(JButton)component;String text=button.getText();if("PLAY POINT BLANK".equals(text))originalPlay=button;else if("CHECK UPDATES".equals(text)||"CHECK FOR UPDATES".equals(text))originalCheck=button;else if("REPAIR / REFRESH".equals(text)||"REPAIR".equals(text))originalRepair=button;}
        }
        // If any of the five originals is missing, nothing is hidden or added and APPLIED stays
        // unset, so the next poll tries again.
        if(targetLabel==null||originalAuto==null||originalPlay==null||originalCheck==null||originalRepair==null)return;
        // The originals stay in the tree and are only hidden, because the replacements click them
        // and read their enabled and selected state.
        targetLabel.setVisible(false);originalAuto.setVisible(false);originalPlay.setVisible(false);originalCheck.setVisible(false);originalRepair.setVisible(false);
        final JButton sourcePlay=originalPlay;final JButton sourceCheck=originalCheck;final JButton sourceRepair=originalRepair;
        final AutoUpdateControl autoControl=new AutoUpdateControl(originalAuto);
        Dimension autoPreferred=autoControl.getPreferredSize();
        // Centred with integer division at a fixed y of 268. For example, a 600-wide pane and a
        // 120-wide control give x = 240.
        autoControl.setBounds((contentPane.getWidth()-autoPreferred.width)/2,268,autoPreferred.width,autoPreferred.height);
        contentPane.add(autoControl);
        final PastelTrimButton play=new PastelTrimButton("PLAY POINT BLANK");
        final PastelTrimButton check=new PastelTrimButton("CHECK FOR UPDATES");
        final PastelTrimButton repair=new PastelTrimButton("REPAIR");
        DiscordButton discord=new DiscordButton("Discord");
        // A click is forwarded only while the original is enabled. This covers the moment before
        // the sync timer has disabled the replacement.
        play.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event){if(sourcePlay.isEnabled())sourcePlay.doClick();}});
        check.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event){if(sourceCheck.isEnabled())sourceCheck.doClick();}});
        repair.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event){if(sourceRepair.isEnabled())sourceRepair.doClick();}});
        discord.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event){openDiscord();}});
        JComponent[] buttons={play,check,repair,discord};
        int gap=8;int total=0;int maxHeight=0;
        // Sums the preferred widths plus an 8-pixel gap between neighbours (none after the last)
        // and keeps the tallest height. Example: widths 130, 140, 70 and 80 give 420 + 3×8 = 444.
        for(JComponent button:buttons){Dimension p=button.getPreferredSize();total+=p.width;if(button!=buttons[buttons.length-1])total+=gap;if(p.height>maxHeight)maxHeight=p.height;}
        // With a 610-wide pane, that example row starts at (610-444)/2 = 83. A row wider than the
        // pane gets a negative start and is clipped at both edges.
        int x=(contentPane.getWidth()-total)/2;int y=304;
        // Each button keeps its own width but gets the shared maxHeight, and x moves on by that
        // width plus the gap.
        for(JComponent button:buttons){Dimension p=button.getPreferredSize();button.setBounds(x,y,p.width,maxHeight);contentPane.add(button);x+=p.width+gap;}
        Timer sync=new Timer(120,new ActionListener(){public void actionPerformed(ActionEvent event){if(!frame.isDisplayable()){((Timer)event.getSource()).stop();return;}play.setEnabled(sourcePlay.isEnabled());check.setEnabled(sourceCheck.isEnabled());repair.setEnabled(sourceRepair.isEnabled());autoControl.syncFromOriginal();}});
        sync.setRepeats(true);sync.start();
        // Set last, after the checkbox replacement and all four buttons are in place.
        rootPane.putClientProperty(APPLIED,Boolean.TRUE);
        // Needed because components were added and hidden after the frame was already showing.
        frame.revalidate();frame.repaint();
    }
    private static void openDiscord(){
        // Any failure to open the browser, including an unsupported desktop, is swallowed, so the
        // button then silently does nothing.
        try{if(Desktop.isDesktopSupported())Desktop.getDesktop().browse(URI.create(DISCORD_URL));}
        catch(Exception ignored){}
    }
    private static void collect(Container container,List<Component> output){
        Component[] children=container.getComponents();
        for(Component child:children){output.add(child);if(child instanceof Container)collect((Container)child,output);}
    }
    /**
     * Builds a five-stop horizontal gradient across the given width. Math.max keeps the end point
     * at least 1, because LinearGradientPaint rejects equal start and end points, as a zero-width
     * component would produce.
     */
    private static Paint pastelPaint(float width){
        return new LinearGradientPaint(0f,0f,Math.max(1f,width),0f,new float[]{0f,.25f,.5f,.75f,1f},new Color[]{new Color(255,182,193),new Color(255,218,185),new Color(255,255,186),new Color(186,255,201),new Color(186,225,255)});
    }
    private static BufferedImage read(String path){
        // A missing resource makes getResource return null, and ImageIO.read rejects null with
        // IllegalArgumentException. Both missing and unreadable images therefore come back as
        // null.
        try{return ImageIO.read(PointBlankCompactControlsEntry.class.getResource(path));}
        catch(IOException|IllegalArgumentException e){return null;}
    }
    /**
     * Turns off standard button painting and draws everything itself. Subclasses only fill the
     * background and choose where the text starts.
     */
    private abstract static class BaseFancyButton extends JButton{
        protected final String label;
        protected final Font font=new Font("SansSerif",Font.BOLD,11);
        /**
         * Tracked by hand from mouse events rather than from the button model. When pressed, both
         * the interior and the text shift by one pixel.
         */
        protected boolean hover,press;
        BaseFancyButton(String label){
            super(label);
            this.label=label;
            setOpaque(false);
            setFocusPainted(false);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setRolloverEnabled(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setMargin(new Insets(0,0,0,0));
            addMouseListener(new MouseAdapter(){
                public void mouseEntered(MouseEvent e){hover=true;repaint();}
                // Leaving also clears press, so dragging off the button and releasing elsewhere
                // does not leave it drawn pressed.
                public void mouseExited(MouseEvent e){hover=false;press=false;repaint();}
                public void mousePressed(MouseEvent e){if(isEnabled()){press=true;repaint();}}
                public void mouseReleased(MouseEvent e){press=false;repaint();}
            });
        }
        /**
         * Width is the left and right extra space plus the label width, measured in the fixed bold
         * 11-point font rather than the component's own font. Height is at least 27. Example: a
         * 100-pixel label gives a width of 120 with the default 10 and 10.
         */
        public Dimension getPreferredSize(){
            FontMetrics metrics=getFontMetrics(font);
            int[] extra=extraSpace(metrics);
            int width=extra[0]+metrics.stringWidth(label)+extra[1];
            int height=Math.max(27,metrics.getHeight()+10);
            return new Dimension(width,height);
        }
        protected int[] extraSpace(FontMetrics metrics){return new int[]{10,10};}
        protected abstract void paintInterior(Graphics2D g,int width,int height,int press);
        protected abstract int textXStart(FontMetrics metrics,int width);
        protected void paintComponent(Graphics graphics){
            // Works on a copy so hint, stroke and paint changes do not leak into the caller's
            // Graphics. The copy is disposed at the end.
            Graphics2D g=(Graphics2D)graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int width=getWidth(),height=getHeight(),press=this.press?1:0;
            paintInterior(g,width,height,press);
            g.setFont(font);
            FontMetrics metrics=g.getFontMetrics();
            int x=textXStart(metrics,width)+press;
            // Centres the font's line box vertically, then moves down to the baseline. Press adds
            // one pixel down, matching the one pixel added to x.
            int baseline=(height-metrics.getHeight())/2+metrics.getAscent()+press;
            drawOutlinedText(g,label,x,baseline,width);
            g.dispose();
        }
        protected void drawOutlinedText(Graphics2D g,String text,int x,int baseline,int width){
            // Turns the text into a glyph outline so it can be stroked with the gradient and then
            // filled white. The fill covers the inner half of the stroke, leaving a thin coloured
            // rim.
            Shape outline=font.createGlyphVector(g.getFontRenderContext(),text).getOutline(x,baseline);
            g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            g.setPaint(pastelPaint(width));g.draw(outline);
            g.setColor(Color.WHITE);g.fill(outline);
        }
    }
    private static final class PastelTrimButton extends BaseFancyButton{
        PastelTrimButton(String label){super(label);}
        protected void paintInterior(Graphics2D g,int width,int height,int press){
            // Inset by half a pixel so the one-pixel stroke lands on whole pixels, then shifted by
            // press. Width and height minus 2 keep the shifted shape inside the bounds.
            RoundRectangle2D.Float border=new RoundRectangle2D.Float(.5f+press,.5f+press,width-2f,height-2f,12,12);
            // Lighter fill while hovered, a base shade when enabled, and a flat grey when disabled
            // whatever the hover state.
            g.setColor(isEnabled()?(hover?new Color(72,76,90):new Color(58,62,74)):new Color(52,55,60));
            g.fill(border);
            g.setStroke(new BasicStroke(1f));
            g.setPaint(pastelPaint(width));g.draw(border);
        }
        protected int textXStart(FontMetrics metrics,int width){return(width-metrics.stringWidth(label))/2;}
    }
    private static final class DiscordButton extends BaseFancyButton{
        DiscordButton(String label){super(label);}
        /**
         * The 34 pixels on the left reserve room for the 16-pixel icon drawn at x 10 plus spacing.
         */
        protected int[] extraSpace(FontMetrics metrics){return new int[]{34,12};}
        protected void paintInterior(Graphics2D g,int width,int height,int press){
            RoundRectangle2D.Float border=new RoundRectangle2D.Float(.5f+press,.5f+press,width-2f,height-2f,12,12);
            g.setColor(isEnabled()?(hover?new Color(98,114,240):new Color(88,101,242)):new Color(70,78,170));
            g.fill(border);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(1f));
            g.draw(border);
            drawDiscordIcon(g,10+press,(height-16)/2+press,16);
        }
        /**
         * Centres the icon slot and the text as one unit, then starts the text past the slot.
         * Example: width 120 and text 50 give (120-84)/2+34 = 52.
         */
        protected int textXStart(FontMetrics metrics,int width){
            int icon=34;
            return(width-(icon+metrics.stringWidth(label)))/2+icon;
        }
        /**
         * Same outline approach as the base class, but with a black rim instead of the gradient.
         */
        protected void drawOutlinedText(Graphics2D g,String text,int x,int baseline,int width){
            Shape outline=font.createGlyphVector(g.getFontRenderContext(),text).getOutline(x,baseline);
            g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            g.setColor(Color.BLACK);g.draw(outline);
            g.setColor(Color.WHITE);g.fill(outline);
        }
        /**
         * Translates to x,y and draws in fixed local coordinates. A black copy one pixel lower
         * acts as a shadow under the white shape, and two black dots go on top.
         */
        private void drawDiscordIcon(Graphics2D parent,int x,int y,int size){
            Graphics2D g=(Graphics2D)parent.create();
            g.translate(x,y);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            Polygon head=new Polygon(new int[]{2,4,6,10,12,14,13,11,8,5,3,1},new int[]{5,3,2,2,3,5,10,12,13,12,10,5},12);
            g.setColor(Color.BLACK);g.fillOval(4,3,8,8);g.fillPolygon(head);
            g.setColor(Color.WHITE);g.fillOval(4,2,8,8);g.fillPolygon(new Polygon(new int[]{2,4,6,10,12,14,13,11,8,5,3,1},new int[]{4,2,1,1,2,4,9,11,12,11,9,4},12));
            g.setColor(Color.BLACK);g.fillOval(5,6,2,2);g.fillOval(9,6,2,2);
            g.dispose();
        }
    }
    /**
     * Stands in for the hidden checkbox but holds no selected state itself. It reads
     * original.isSelected() at paint time, so repainting is all that syncing needs.
     */
    private static final class AutoUpdateControl extends JComponent{
        private final JCheckBox original;
        private final BufferedImage off=PointBlankCompactControlsEntry.read(REMEMBER_OFF);
        private final BufferedImage on=PointBlankCompactControlsEntry.read(REMEMBER_ON);
        private final String text="Auto Update";
        private final Font font=new Font("SansSerif",Font.BOLD,12);
        private boolean hover;
        AutoUpdateControl(JCheckBox original){
            this.original=original;setOpaque(false);setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter(){
                public void mouseEntered(MouseEvent e){hover=true;repaint();}
                public void mouseExited(MouseEvent e){hover=false;repaint();}
                // doClick toggles the original and fires its listeners. The repaint afterwards
                // shows the new state at once instead of waiting for the sync timer.
                public void mouseClicked(MouseEvent e){if(original.isEnabled())original.doClick();syncFromOriginal();}
            });
        }
        void syncFromOriginal(){repaint();}
        public Dimension getPreferredSize(){
            FontMetrics metrics=getFontMetrics(font);
            // The size is based only on the on image, with a 19-pixel fallback. Width is the
            // image, a 6-pixel gap and the text. Height is the larger of image and text, plus 2.
            int image=on!=null?on.getWidth():19;
            int height=Math.max(metrics.getHeight(),on!=null?on.getHeight():19);
            return new Dimension(image+6+metrics.stringWidth(text),height+2);
        }
        protected void paintComponent(Graphics graphics){
            Graphics2D g=(Graphics2D)graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            BufferedImage image=original.isSelected()?on:off;
            // Vertically centres whichever image matches the original's state. If that image
            // failed to load, only the text is drawn, still starting at 19+6.
            int y=(getHeight()-(image!=null?image.getHeight():19))/2;
            if(image!=null)g.drawImage(image,0,y,null);
            // Draws a translucent white wash over the whole control while hovered. isEnabled here
            // is this component's own flag, not the original's.
            if(hover&&isEnabled()){g.setColor(new Color(255,255,255,28));g.fillRoundRect(0,0,getWidth(),getHeight(),12,12);}
            g.setFont(font);
            FontMetrics metrics=g.getFontMetrics();
            int x=(image!=null?image.getWidth():19)+6;
            int baseline=(getHeight()-metrics.getHeight())/2+metrics.getAscent();
            Shape outline=font.createGlyphVector(g.getFontRenderContext(),text).getOutline(x,baseline);
            g.setStroke(new BasicStroke(1f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            // Gives the label the same gradient-rim text as the buttons, with the gradient
            // spanning the control's full width.
            g.setPaint(pastelPaint(getWidth()));g.draw(outline);
            g.setColor(Color.WHITE);g.fill(outline);
            g.dispose();
        }
    }
}
