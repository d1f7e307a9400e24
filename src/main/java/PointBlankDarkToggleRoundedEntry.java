/*
 * Runs PointBlankDiscordSidebarEntry.main, then, only when there are no arguments or a lone --ui,
 * polls for a 610 by 329 JFrame. The frame must already carry the previous stage's root-pane
 * marker. The off and on images of three named toggle components are then swapped for darkened
 * copies through reflection, and the window is clipped to rounded corners. The poll stops as soon
 * as apply reports the frame handled.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class PointBlankDarkToggleRoundedEntry { private static final String APPLIED="pointblank.darktoggles.rounded.applied", PREVIOUS="pointblank.discord.sidebar.installed"; private static final int CORNER_ARC=24; private static final String[] TOGGLE_IDS={"pointblank.nav.auto","pointblank.nav.enable-sidebar","pointblank.nav.launch-after-update"}; private PointBlankDarkToggleRoundedEntry(){} public static void main(String[] args){ PointBlankDiscordSidebarEntry.main(args); if(args.length!=0&&!(args.length==1&&"--ui".equals(args[0]))) return; SwingUtilities.invokeLater(new Runnable(){public void run(){hook();}}); }
 /**
  * Runs every 90 ms until apply returns true. A false result means not ready yet, so the frame is
  * checked again on the next tick.
  */
 private static void hook(){final Timer timer=new Timer(90,null); timer.addActionListener(e->{for(final Frame frame:Frame.getFrames()) if(frame instanceof JFrame&&frame.isDisplayable()&&frame.getWidth()==610&&frame.getHeight()==329&&apply((JFrame)frame)){timer.stop();return;}}); timer.start(); }
 /**
  * Returns true if already applied. Returns false while the previous stage's marker is absent or
  * any of the three named toggles is missing, so the timer keeps waiting.
  */
 private static boolean apply(final JFrame frame){final JRootPane root=frame.getRootPane(); if(Boolean.TRUE.equals(root.getClientProperty(APPLIED))) return true; if(!Boolean.TRUE.equals(root.getClientProperty(PREVIOUS))) return false; final List<Component> all=new ArrayList<Component>(); gather(frame.getContentPane(),all); final List<JComponent> toggles=new ArrayList<JComponent>(); for(final String id:TOGGLE_IDS){final JComponent c=find(all,id); if(c==null) return false; toggles.add(c);}
 // getDeclaredField looks only at the runtime class, not its superclasses, and a missing field
 // throws and is treated as failure. All images are darkened before any is written back, so an
 // error part-way through leaves every toggle unchanged.
 final BufferedImage[][] dark=new BufferedImage[toggles.size()][2]; final Field[] offFields=new Field[toggles.size()], onFields=new Field[toggles.size()]; try{for(int i=0;i<toggles.size();i++){final JComponent c=toggles.get(i); final Field off=c.getClass().getDeclaredField("off"), on=c.getClass().getDeclaredField("on"); off.setAccessible(true); on.setAccessible(true); final BufferedImage lo=(BufferedImage)off.get(c), io=(BufferedImage)on.get(c); if(lo==null||io==null) return false; dark[i][0]=darkenGrayscale(lo); dark[i][1]=darkenGrayscale(io); offFields[i]=off; onFields[i]=on;}
 for(int i=0;i<toggles.size();i++){offFields[i].set(toggles.get(i),dark[i][0]); onFields[i].set(toggles.get(i),dark[i][1]); toggles.get(i).repaint();}
 } catch(final Exception e){System.err.println("POINT_BLANK_TOGGLE_DARKEN_FAILED: "+e); return false;}
 // A failure here is only logged. The frame is still marked applied afterwards, so the timer
 // stops.
 try{frame.setShape(new RoundRectangle2D.Double(0,0,frame.getWidth(),frame.getHeight(),CORNER_ARC,CORNER_ARC));} catch(final UnsupportedOperationException|IllegalArgumentException e){System.err.println("POINT_BLANK_ROUNDED_WINDOW_UNAVAILABLE: "+e);}
 root.putClientProperty(APPLIED,Boolean.TRUE); frame.repaint(); return true; }
 /**
  * Transparent pixels stay zero in the new ARGB image, and strongly green pixels (green over red
  * by more than 45 and over blue by more than 35) are copied unchanged. Every other pixel becomes
  * grey at 21 plus 24% of its Rec. 601 luma, keeping its alpha: white gives 21+61 = 82 and black
  * gives 21.
  */
 static BufferedImage darkenGrayscale(final BufferedImage source){final BufferedImage out=new BufferedImage(source.getWidth(),source.getHeight(),BufferedImage.TYPE_INT_ARGB); for(int y=0;y<source.getHeight();y++) for(int x=0;x<source.getWidth();x++){final int pixel=source.getRGB(x,y),alpha=(pixel>>>24)&0xff; if(alpha==0) continue; final int r=(pixel>>>16)&0xff,g=(pixel>>>8)&0xff,b=pixel&0xff; if(g>r+45&&g>b+35){out.setRGB(x,y,pixel);continue;} final int luma=(r*299+g*587+b*114)/1000,target=Math.min(84,21+luma*24/100); out.setRGB(x,y,(alpha<<24)|(target<<16)|(target<<8)|target);} return out; }
 private static JComponent find(final List<Component> all,final String id){for(final Component component:all) if(component instanceof JComponent&&id.equals(component.getName())) return (JComponent)component; return null;}
 private static void gather(final Container container,final List<Component> out){for(final Component child:container.getComponents()){out.add(child); if(child instanceof Container) gather((Container)child,out);}}
 }
