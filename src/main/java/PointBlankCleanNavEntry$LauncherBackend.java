import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

final class PointBlankCleanNavEntry$LauncherBackend{
final Object launcher; final Method prepare; final Method launch;
private final JLabel status; private final JProgressBar bar;
PointBlankCleanNavEntry$LauncherBackend(final JLabel status,final JProgressBar bar)throws Exception{
this.status=status;this.bar=bar;
Constructor<?>ctor=PointBlankLauncher.class.getDeclaredConstructor();ctor.setAccessible(true);launcher=ctor.newInstance();prepare=PointBlankLauncher.class.getDeclaredMethod("prepare",Boolean.TYPE);prepare.setAccessible(true);launch=PointBlankLauncher.class.getDeclaredMethod("launch");launch.setAccessible(true);
// Progress callbacks are forwarded to PointBlankCleanNavEntry.report through a dynamic proxy.
final Method report=PointBlankCleanNavEntry.class.getDeclaredMethod("report",JLabel.class,JProgressBar.class,Integer.TYPE,String.class);report.setAccessible(true);Class<?>progressType=Class.forName("PointBlankLauncher$Progress");Object progress=Proxy.newProxyInstance(PointBlankCleanNavEntry.class.getClassLoader(),new Class<?>[]{progressType},new InvocationHandler(){public Object invoke(Object proxy,Method method,Object[]args)throws Throwable{if("update".equals(method.getName())){try{report.invoke(null,status,bar,args[0],args[1]);}catch(InvocationTargetException ex){PointBlankRetrySupport.rethrow(ex.getCause());}}else if("toString".equals(method.getName())){return "PointBlankProgress";}else if("hashCode".equals(method.getName())){return System.identityHashCode(proxy);}else if("equals".equals(method.getName())){return proxy==args[0];}return null;}});Field progressField=PointBlankLauncher.class.getDeclaredField("progress");progressField.setAccessible(true);progressField.set(launcher,progress);
}
void prepare(boolean repair)throws Exception{PointBlankRetrySupport.prepare(launcher,prepare,repair,new PointBlankRetrySupport.Feedback(){public void retry(int attempt,int total,String message){SwingUtilities.invokeLater(new Runnable(){public void run(){status.setText("Connection interrupted; resuming download");}});}});}
void launch()throws Exception{if(PointBlankSidebarEntry.sidebarEnabled()){try{launch.invoke(launcher);}catch(InvocationTargetException ex){PointBlankRetrySupport.rethrow(ex.getCause());}}else{PointBlankClientLaunchMode.launchWithoutSidebar(launcher);}}
}
