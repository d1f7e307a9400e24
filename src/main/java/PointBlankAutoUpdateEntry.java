/*
 * Starts the trimmed launcher, then polls on the Swing thread every 200 ms for its window and,
 * once found, restyles it and takes over its three buttons. The window's two status labels are
 * located by vertical position, its progress bar by type and its buttons by exact text; a
 * persisted auto-update checkbox is added and the buttons are moved below it. Each button handler
 * saves the checkbox state, disables all three buttons and does its work on a named background
 * thread, which posts every label, bar and enablement change back through invokeLater. Play and
 * repair drive PointBlankLauncher's private prepare and launch methods through reflection, while
 * check only calls PointBlankUpdateEntry.probe. All user-facing text passes through clean, which
 * removes host strings and exception prefixes.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class PointBlankAutoUpdateEntry {
    private static final String PREF_FILE = "launcher-ui.properties";
    private static final String PREF_KEY = "autoUpdateOnPlay";
    /**
     * Root pane client property key; once it holds TRUE, applyTheme returns at once, so later
     * timer ticks leave the themed window alone.
     */
    private static final String APPLIED = "pointblank.autoupdate.applied";
    /**
     * Classpath icon paths for the checkbox; if either image cannot be read, the checkbox keeps
     * its default look.
     */
    private static final String REMEMBER_OFF = "/client/branding/theme/remember-off.png";
    private static final String REMEMBER_ON = "/client/branding/theme/remember-on.png";
    private PointBlankAutoUpdateEntry() { }
    /**
     * The trimmed entry runs first on the calling thread, and the hook is scheduled afterwards, so
     * the Swing Timer is created on the event thread and fires there too.
     */
    public static void main(final String[] args) { PointBlankTrimmedEntry.main(args); SwingUtilities.invokeLater(new Runnable(){public void run(){installHook();}}); }
    // Polls for the launcher window and themes it once it shows up.
    private static void installHook() { final Timer timer = new Timer(200, new ActionListener(){public void actionPerformed(ActionEvent event){JFrame frame=findTargetFrame(); if(frame!=null) applyTheme(frame);} }); timer.setRepeats(true); timer.start(); }
    /**
     * Matches the first displayable JFrame that is exactly 610 by 355 pixels; returns null until
     * such a window exists, which keeps the timer polling.
     */
    private static JFrame findTargetFrame() { for(Frame frame:Frame.getFrames()){ if(frame instanceof JFrame && frame.isDisplayable() && frame.getWidth()==610 && frame.getHeight()==355) return (JFrame)frame; } return null; }
    private static void applyTheme(final JFrame frame){
        JRootPane root=frame.getRootPane(); if(Boolean.TRUE.equals(root.getClientProperty(APPLIED))) return;
        // Flattens the whole content tree so the lookups below can search nested panels as well.
        JPanel content=(JPanel)frame.getContentPane(); List<Component> components=new ArrayList<Component>(); collect(content,components);
        JLabel top=findStatus(components,true); JLabel lower=findStatus(components,false); JProgressBar bar=findBar(components); JButton play=findButton(components,"PLAY POINT BLANK"); JButton check=findButton(components,"CHECK UPDATES"); JButton repair=findButton(components,"REPAIR / REFRESH");
        // Returns without setting the APPLIED marker when any widget is missing, so the next tick
        // tries again, for example while the launcher is still building its layout.
        if(top==null||lower==null||bar==null||play==null||check==null||repair==null) return;
        // Added at index 0 so it comes first in the container's child order; it sits at y 269 to
        // 294, between the lower status band and the button row.
        JCheckBox auto=createAutoToggle(); auto.setBounds(235,269,138,25); content.add(auto,0);
        top.setText(clean(top.getText())); lower.setText(clean(lower.getText()));
        // Keeps each button's x and moves all three to y 304, just below the checkbox.
        play.setLocation(play.getX(),304); check.setLocation(check.getX(),304); repair.setLocation(repair.getX(),304);
        // The marker is set only after every change has been made, so a frame is never flagged as
        // themed halfway.
        rewireButtons(play,check,repair,top,lower,bar,auto); root.putClientProperty(APPLIED,Boolean.TRUE); frame.revalidate(); frame.repaint();
    }
    private static void rewireButtons(final JButton play,final JButton check,final JButton repair,final JLabel top,final JLabel lower,final JProgressBar bar,final JCheckBox auto){
        // Removing the original listeners ensures a click runs only the handlers added here.
        clearListeners(play); clearListeners(check); clearListeners(repair);
        // The checkbox is read on the event thread before the worker starts. Three paths: auto
        // update on runs prepare(false); off with local files missing still runs prepare(false);
        // off with files present skips preparation and fills the bar to 100. The finally block
        // re-enables the buttons even when prepare or launch throws.
        play.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){final boolean enabled=auto.isSelected(); saveAutoUpdatePref(enabled); setBusy(play,check,repair,true); new Thread(new Runnable(){public void run(){try{LauncherBridge b=new LauncherBridge(top,lower,bar); if(enabled){setStatus(top,"Preparing Point Blank",lower,"Auto update is on. Checking for updates first..."); b.prepare(false);} else if(!localClientExists()){setStatus(top,"Preparing Point Blank",lower,"First launch detected. Installing local game files..."); b.prepare(false);} else {setStatus(top,"Launching Point Blank",lower,"Auto update is off. Launching installed client..."); setProgress(bar,100);} b.launch(); setStatus(top,"Point Blank launched",lower,enabled?"Launcher checked for updates before launch.":"Installed client launched without an update check.");}catch(Exception ex){setStatus(top,"Launch failed",lower,clean(rootMessage(ex)));}finally{setBusy(play,check,repair,false);}}},"pointblank-play").start();}});
        // Only probes; it never downloads, and the bar shows 100 or 0 as chosen by probeView.
        check.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){saveAutoUpdatePref(auto.isSelected()); setBusy(play,check,repair,true); new Thread(new Runnable(){public void run(){try{setStatus(top,"Checking for updates",lower,"Contacting cache server..."); ProbeView view=probeView(); setStatus(top,view.headline,lower,view.detail); setProgress(bar,view.progress);}catch(Exception ex){setStatus(top,"Unable to check updates",lower,clean(rootMessage(ex)));}finally{setBusy(play,check,repair,false);}}},"pointblank-check").start();}});
        // prepare(true) asks the launcher for its repair path; the bar is set to 100 only after it
        // returns without error.
        repair.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){saveAutoUpdatePref(auto.isSelected()); setBusy(play,check,repair,true); new Thread(new Runnable(){public void run(){try{setStatus(top,"Repairing local files",lower,"Refreshing launcher cache and game files..."); new LauncherBridge(top,lower,bar).prepare(true); setStatus(top,"Repair complete",lower,"Local files were verified and refreshed."); setProgress(bar,100);}catch(Exception ex){setStatus(top,"Repair failed",lower,clean(rootMessage(ex)));}finally{setBusy(play,check,repair,false);}}},"pointblank-repair").start();}});
    }
    private static class ProbeView { final String headline; final String detail; final int progress; ProbeView(String h,String d,int p){headline=h;detail=d;progress=p;} }
    /**
     * Maps the probe code to a view: AVAILABLE, UPDATE and UPDATE_AVAILABLE give "Update
     * available" at 100; CURRENT gives "Up to date" at 100; UNKNOWN and UNAVAILABLE give 0; any
     * other code, including null, gives "Update check complete" at 0.
     */
    private static ProbeView probeView() throws Exception { PointBlankUpdateEntry.CheckResult result=PointBlankUpdateEntry.probe(); String code=result.code; String description=clean(result.description); if("AVAILABLE".equals(code)||"UPDATE".equals(code)||"UPDATE_AVAILABLE".equals(code)) return new ProbeView("Update available",description,100); if("CURRENT".equals(code)) return new ProbeView("Up to date",description,100); if("UNKNOWN".equals(code)||"UNAVAILABLE".equals(code)) return new ProbeView("Unable to confirm cache version",description,0); return new ProbeView("Update check complete",description,0); }
    // Drives PointBlankLauncher through reflection and mirrors its progress into the themed labels.
    private static class LauncherBridge { private final Object launcher; private final Method prepare; private final Method launch; LauncherBridge(final JLabel top,final JLabel lower,final JProgressBar bar)throws Exception { Constructor<?> ctor=PointBlankLauncher.class.getDeclaredConstructor(); ctor.setAccessible(true); launcher=ctor.newInstance(); prepare=PointBlankLauncher.class.getDeclaredMethod("prepare",boolean.class); prepare.setAccessible(true); launch=PointBlankLauncher.class.getDeclaredMethod("launch"); launch.setAccessible(true); Field progressField=PointBlankLauncher.class.getDeclaredField("progress"); progressField.setAccessible(true); Class<?> progressType=Class.forName("PointBlankLauncher$Progress"); Object progress=Proxy.newProxyInstance(PointBlankAutoUpdateEntry.class.getClassLoader(),new Class<?>[]{progressType},new InvocationHandler(){public Object invoke(Object proxy,Method method,Object[] args){ if("update".equals(method.getName()) && args!=null && args.length>=2){ final int value=((Integer)args[0]).intValue(); final String detail=String.valueOf(args[1]); SwingUtilities.invokeLater(new Runnable(){public void run(){top.setText(clean(detail).isEmpty()?"Preparing Point Blank":clean(detail)); lower.setText(clean(detail).isEmpty()?lower.getText():clean(detail)); bar.setValue(Math.max(0,Math.min(100,value)));}}); } return null;} }); progressField.set(launcher,progress);} void prepare(boolean repair)throws Exception{ prepare.invoke(launcher,Boolean.valueOf(repair)); } void launch()throws Exception{ launch.invoke(launcher); } }
    /**
     * The pointblank.install.dir system property overrides the default PointBlank folder in the
     * user's home.
     */
    private static File installDir(){ return new File(System.getProperty("pointblank.install.dir",new File(System.getProperty("user.home"),"PointBlank").getPath())); }
    /**
     * All three files must exist as regular files; if any one is absent the client counts as not
     * installed and play forces a prepare.
     */
    private static boolean localClientExists(){ File home=installDir(); return new File(home,"Game/Client/client.jar").isFile()&&new File(home,"Game/Content/ClientCompatibility/resources/flo.dat").isFile()&&new File(home,"Game/Content/ClientCompatibility/resources/sprites.cache").isFile(); }
    /**
     * getActionListeners returns an array snapshot, so removing entries while looping over it is
     * fine.
     */
    private static void clearListeners(AbstractButton b){ for(ActionListener l:b.getActionListeners()) b.removeActionListener(l); }
    /**
     * Posted to the event thread because the button workers call this from background threads.
     */
    private static void setBusy(final JButton play,final JButton check,final JButton repair,final boolean busy){SwingUtilities.invokeLater(new Runnable(){public void run(){play.setEnabled(!busy); check.setEnabled(!busy); repair.setEnabled(!busy);}});}
    private static void setStatus(final JLabel top,final String headline,final JLabel lower,final String detail){SwingUtilities.invokeLater(new Runnable(){public void run(){top.setText(clean(headline)); lower.setText(clean(detail));}});}
    /**
     * Clamps to 0 to 100, so 150 shows as 100 and -5 as 0.
     */
    private static void setProgress(final JProgressBar bar,final int value){SwingUtilities.invokeLater(new Runnable(){public void run(){bar.setValue(Math.max(0,Math.min(100,value)));}});}
    /**
     * Walks to the deepest cause, stopping if a throwable names itself as cause; if that cause has
     * no message its toString is used instead.
     */
    private static String rootMessage(Throwable error){ Throwable c=error; while(c.getCause()!=null&&c!=c.getCause())c=c.getCause(); return c.getMessage()==null?c.toString():c.getMessage(); }
    // Strips server endpoints and technical prefixes from user-facing status text.
    private static String clean(String text){ if(text==null) return ""; String r=text.replace("cache.server.example","").replace("203.0.113.14","").replace(":43594","").replace(":43595","").replace("native 530 cache","cache").replace("Native 530 cache","Cache").replace("server is unavailable:","server is unavailable").replace("Server is unavailable:","Server is unavailable").replace("No local cache and ","").replace("Remote endpoint: ","").replace("java.lang.Exception:","").replace("java.lang.RuntimeException:","").replaceAll("\\s+"," ").trim(); if(r.endsWith(":")) r=r.substring(0,r.length()-1).trim(); return r; }
    /**
     * The last matching label in traversal order wins, since found is overwritten each time. The
     * top band is y 170 to 213 and the lower band y 238 to 271, measured within each label's
     * parent; blank labels are skipped.
     */
    private static JLabel findStatus(List<Component> components,boolean highest){JLabel found=null; for(Component c:components)if(c instanceof JLabel){JLabel l=(JLabel)c; if(l.getText()==null||l.getText().trim().isEmpty())continue; if(highest&&l.getY()>=170&&l.getY()<214)found=l; if(!highest&&l.getY()>=238&&l.getY()<272)found=l;} return found;}
    private static JProgressBar findBar(List<Component> components){for(Component c:components)if(c instanceof JProgressBar&&!(c instanceof JScrollBar))return(JProgressBar)c;return null;}
    /**
     * Exact, case-sensitive text match; the first button found in traversal order is returned.
     */
    private static JButton findButton(List<Component> components,String text){for(Component c:components)if(c instanceof JButton&&text.equals(((JButton)c).getText()))return(JButton)c;return null;}
    /**
     * Depth-first pre-order: each child is added before its own children.
     */
    private static void collect(Container parent,List<Component> out){for(Component c:parent.getComponents()){out.add(c); if(c instanceof Container)collect((Container)c,out);}}
    /**
     * Defaults to true when the file is missing, unreadable or lacks the key; any stored value
     * other than "true", ignoring case, reads as false.
     */
    private static boolean loadAutoUpdatePref(){Properties p=new Properties(); File f=prefFile(); if(f.isFile()){try(InputStream is=new FileInputStream(f)){p.load(is);}catch(Exception ignored){}} return Boolean.parseBoolean(p.getProperty(PREF_KEY,"true"));}
    /**
     * Rewrites the whole file holding only this key, creating the Updates folder first; write
     * failures are silently dropped.
     */
    private static void saveAutoUpdatePref(boolean enabled){Properties p=new Properties(); p.setProperty(PREF_KEY,String.valueOf(enabled)); File f=prefFile(); f.getParentFile().mkdirs(); try(OutputStream os=new FileOutputStream(f)){p.store(os,"Point Blank launcher UI preferences");}catch(Exception ignored){}}
    /**
     * read returns null for a missing or undecodable resource, which createAutoToggle treats as no
     * icons.
     */
    private static File prefFile(){return new File(new File(installDir(),"Updates"),PREF_FILE);}    private static BufferedImage read(String path){try{return ImageIO.read(PointBlankAutoUpdateEntry.class.getResource(path));}catch(Exception ignored){return null;}}
    /**
     * Starts from the saved preference and saves again on every toggle, so the choice persists
     * even if no button is ever pressed.
     */
    private static JCheckBox createAutoToggle(){final JCheckBox auto=new JCheckBox("Auto update",loadAutoUpdatePref()); auto.setName("pointblank.auto-update"); auto.setOpaque(false); auto.setContentAreaFilled(false); auto.setBorderPainted(false); auto.setFocusPainted(false); auto.setFont(new Font("SansSerif",Font.BOLD,12)); auto.setForeground(new Color(0xdddde1)); auto.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); BufferedImage off=read(REMEMBER_OFF); BufferedImage on=read(REMEMBER_ON); if(off!=null&&on!=null){auto.setIcon(new ImageIcon(off)); auto.setSelectedIcon(new ImageIcon(on)); auto.setIconTextGap(8);} auto.setToolTipText("Check for new cache updates before playing; download only if changed"); auto.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){saveAutoUpdatePref(auto.isSelected());}}); return auto;}
}
