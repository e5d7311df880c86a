import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.Timer;

/**
 * The host of valana, in the place of the web page and its browser: the NAME=VALUE arguments are
 * the applet's parameters, and every 100 ms the current value goes to setpos(), as the page's
 * script did.
 */
public class valanaviewer
                         implements AppletStub, AppletContext
{
   Map<String,String> params=new HashMap<String,String>();
   URL base;
   static volatile int value=0;

   /**
    * Opens a Frame holding a new valana with these parameters and returns it once init() and
    * start() have run. WIDTH and HEIGHT give its size, 200 each when absent.
    */
   public static valana open(String[] args) throws MalformedURLException {
      valanaviewer viewer=new valanaviewer();
      for(String arg : args){
         int i=arg.indexOf('=');
         if(i>0)viewer.params.put(arg.substring(0,i),arg.substring(i+1));
      }
      // Code base and document base are the current directory, so bitmaps are found there.
      viewer.base=new File(System.getProperty("user.dir")).toURI().toURL();
      valana applet=new valana();
      applet.setStub(viewer);
      applet.setPreferredSize(new Dimension(viewer.size("WIDTH"),viewer.size("HEIGHT")));
      Frame frame=new Frame("valana");
      frame.addWindowListener(new WindowAdapter(){
         @Override
         public void windowClosing(WindowEvent e){
            System.exit(0);
         }
      });
      frame.add(applet);
      // pack() gives the applet its peer and its size, which init() needs for createImage().
      frame.pack();
      applet.init();
      applet.start();
      frame.setVisible(true);
      return applet;
   }
   int size(String name){
      String s=params.get(name);
      if(s==null)return 200;
      return Integer.parseInt(s);
   }

   /**
    * A value that setpos() hands back is printed on its own line and becomes the current value;
    * so does each whole number read from standard input.
    */
   public static void main(String[] args) throws Exception {
      valana applet=open(args);
      new Timer(100, e -> {
         int ret=applet.setpos(value);
         if(ret!=-1){
            System.out.println(ret);
            value=ret;
         }
      }).start();
      BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
      String line;
      while((line=in.readLine())!=null){
         try{
            value=Integer.parseInt(line.trim());
         }catch(NumberFormatException e){
            // Not a whole number: the value stays.
         }
      }
   }

   @Override
   public boolean isActive(){ return true; }
   @Override
   public URL getDocumentBase(){ return base; }
   @Override
   public URL getCodeBase(){ return base; }
   @Override
   public String getParameter(String name){ return params.get(name); }
   @Override
   public AppletContext getAppletContext(){ return this; }
   @Override
   public void appletResize(int width, int height){}

   @Override
   public Image getImage(URL url){ return Toolkit.getDefaultToolkit().getImage(url); }
   @Override
   public AudioClip getAudioClip(URL url){ return null; }
   @Override
   public Applet getApplet(String name){ return null; }
   @Override
   public Enumeration<Applet> getApplets(){ return Collections.emptyEnumeration(); }
   @Override
   public void showDocument(URL url){}
   @Override
   public void showDocument(URL url, String target){}
   @Override
   public void showStatus(String status){}
   @Override
   public void setStream(String key, InputStream stream){}
   @Override
   public InputStream getStream(String key){ return null; }
   @Override
   public Iterator<String> getStreamKeys(){ return Collections.emptyIterator(); }
}
