/*
 * Each test opens valana through valanaviewer.open() on the event dispatch thread and keeps it in
 * a list so that its Frame is disposed after the test. The tests then drive it with setpos() and
 * synthetic mouse events, and check the result by running paint() into an offscreen picture and
 * reading single pixels. Bitmap tests write PNG skins under target/ first and poll, because the
 * bitmaps load in the background.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job of JOBS.md, each hosting valana through valanaviewer.open() as the program does,
 * then the rules the jobs rest on. Colours are compared as packed RGB.
 */
public class valanatest
{
   static final int RED=0xff0000, BLUE=0x0000ff, GREEN=0x00ff00, WHITE=0xffffff, GRAY=0x808080;
   /**
    * JUnit makes a new instance for each test by default, so this list holds only the current
    * test's applets.
    */
   List<valana> opened=new ArrayList<valana>();

   /**
    * open() builds, packs and shows a Frame, so it runs on the event dispatch thread like every
    * other call into the applet.
    */
   valana open(String... args) throws Exception {
      valana applet=edt(() -> valanaviewer.open(args));
      opened.add(applet);
      return applet;
   }
   @AfterEach
   void close() throws Exception {
      // open() adds the applet straight to its Frame, so the parent is the window to dispose.
      for(valana applet : opened)
         edt(() -> { ((Window)applet.getParent()).dispose(); return null; });
   }
   /**
    * A lambda cannot assign a local, so the result goes through a list. A checked exception is
    * wrapped, invokeAndWait then throws, and get(0) is reached only after call() has returned; a
    * null result is stored like any other.
    */
   static <T> T edt(Callable<T> call) throws Exception {
      List<T> result=new ArrayList<T>();
      EventQueue.invokeAndWait(() -> {
         try{
            result.add(call.call());
         }catch(Exception e){
            throw new RuntimeException(e);
         }
      });
      return result.get(0);
   }
   /** What paint() draws, as a picture of the applet's size. */
   static BufferedImage drawn(valana applet) throws Exception {
      return edt(() -> {
         // The picture has no alpha and takes the applet's current size, so it follows any
         // setSize().
         BufferedImage img=new BufferedImage(applet.getWidth(),applet.getHeight(),BufferedImage.TYPE_INT_RGB);
         Graphics g=img.getGraphics();
         applet.paint(g);
         g.dispose();
         return img;
      });
   }
   static int rgb(valana applet, int x, int y) throws Exception {
      // Masking drops the alpha byte so the value compares with the packed constants above.
      return drawn(applet).getRGB(x,y)&0xffffff;
   }
   /** The value setpos(value) hands back. */
   static int setpos(valana applet, int value) throws Exception {
      return edt(() -> applet.setpos(value));
   }
   static void mouse(valana applet, int id, int x, int y) throws Exception {
      edt(() -> {
         // This is a primary-button event with one click. dispatchEvent hands it to the applet's
         // listeners before edt() returns.
         applet.dispatchEvent(new MouseEvent(applet,id,System.currentTimeMillis(),InputEvent.BUTTON1_DOWN_MASK,x,y,1,false,MouseEvent.BUTTON1));
         return null;
      });
   }

   /**
    * Writes a PNG under target/, filled with back (clear when null) but for a red rectangle, and
    * returns its name relative to the current directory, the code base.
    */
   static String skin(int w, int h, Color back, int x, int y, int rw, int rh) throws Exception {
      // ARGB keeps the area outside the rectangle transparent when back is null.
      BufferedImage img=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
      Graphics g=img.getGraphics();
      if(back!=null){
         g.setColor(back);
         g.fillRect(0,0,w,h);
      }
      g.setColor(Color.RED);
      g.fillRect(x,y,rw,rh);
      // The path is relative to the current directory, which open() makes the code base. The
      // target directory must already exist.
      Path file=Files.createTempFile(Paths.get("target"),"skin",".png");
      ImageIO.write(img,"png",file.toFile());
      return file.toString();
   }

   // 1
   @Test
   void dialshowsneedleatvalueandignoresclicks() throws Exception {
      // COLOR2 65280 is 0x00ff00, the GREEN constant.
      valana dial=open("MODE=4","MODIFMODE=1","USEGRAD=0","COLOR2=65280");
      setpos(dial,100);
      // MAXI is at ENDANGLE 360: straight down.
      assertEquals(WHITE,rgb(dial,96,140));
      assertEquals(GREEN,rgb(dial,100,50));
      assertEquals(GRAY,rgb(dial,5,100));
      mouse(dial,MouseEvent.MOUSE_PRESSED,40,100);
      // Even with MODIFMODE=1, a press on a dial hands back nothing, and the needle stays at 100.
      assertEquals(-1,setpos(dial,100));
      assertEquals(WHITE,rgb(dial,96,140));
      // Without USEBITMAP=1 a needle name is not loaded, and the drawn needle stands.
      valana plain=open("MODE=4","USEGRAD=0","BITMAPNAME_=needle.png");
      setpos(plain,100);
      assertEquals(WHITE,rgb(plain,96,140));
   }
   // 2
   @Test
   void knobturnstotheclick() throws Exception {
      valana knob=open("MODE=32","MODIFMODE=1");
      mouse(knob,MouseEvent.MOUSE_PRESSED,40,100);
      // A press left of the centre (100,100) is handed back as -63 by the next setpos().
      assertEquals(-63,setpos(knob,0));
      assertEquals(WHITE,rgb(knob,60,99));
   }
   // 3
   @Test
   void barrunsfromthezerolineandhandsbackclicks() throws Exception {
      valana bar=open("MODE=2","MODIFMODE=1","HEIGHT=230");
      // At 50 the bar ends at y=65, so y=90 lies inside it, between the end and the zero line,
      // while 40 and 140 lie outside.
      setpos(bar,50);
      // The scale runs from y=15 (MAXI) to y=215 (MINI); the zero line is at y=115.
      assertEquals(RED,rgb(bar,100,90));
      assertEquals(BLUE,rgb(bar,100,40));
      assertEquals(BLUE,rgb(bar,100,140));
      mouse(bar,MouseEvent.MOUSE_PRESSED,100,165);
      // A press at y=165, 50 below the zero line, hands back -49. The bar keeps showing 50 until
      // setpos() is given -49.
      assertEquals(-49,setpos(bar,50));
      assertEquals(RED,rgb(bar,100,90));
      setpos(bar,-49);
      assertEquals(BLUE,rgb(bar,100,90));
      assertEquals(RED,rgb(bar,100,140));
      // Horizontally the zero line is at x=100, and 50 ends at x=142.
      valana across=open("MODE=2","DIR=0");
      setpos(across,50);
      assertEquals(RED,rgb(across,120,50));
      assertEquals(BLUE,rgb(across,60,50));
      assertEquals(BLUE,rgb(across,160,50));
      // When the range holds no zero, the bar starts at the nearer end.
      valana level=open("MODE=2","USEGRAD=0","MINI=0");
      setpos(level,30);
      assertEquals(RED,rgb(level,100,190));
      assertEquals(BLUE,rgb(level,100,10));
   }
   // 4
   @Test
   void levelfillsfromthebottomorleft() throws Exception {
      valana up=open("MODE=16");
      // 0 is halfway up the range, so only the lower half is filled.
      setpos(up,0);
      assertEquals(RED,rgb(up,100,150));
      assertEquals(BLUE,rgb(up,100,50));
      valana across=open("MODE=16","DIR=0");
      setpos(across,0);
      assertEquals(RED,rgb(across,50,80));
      assertEquals(BLUE,rgb(across,150,80));
   }
   // 5
   @Test
   void sliderfollowsadrag() throws Exception {
      valana slider=open("MODE=8","MODIFMODE=1");
      assertEquals(BLUE,rgb(slider,100,100));
      mouse(slider,MouseEvent.MOUSE_DRAGGED,100,100);
      // The drag to the middle hands back 0. That value stays frozen over the -50 passed here, so
      // the thumb is drawn at the centre.
      assertEquals(0,setpos(slider,-50));
      assertEquals(RED,rgb(slider,100,100));
   }
   // 6
   @Test
   void scrollbarshowsthevalueandhandsbackthescroll() throws Exception {
      valana scroll=open("MODE=1","MODIFMODE=1");
      // Everything runs in one event-thread call, so scrollb is read and set between the setpos()
      // calls with nothing in between.
      int ret=edt(() -> {
         for(int i=0; i<3; i++)
            scroll.setpos(50);
         scroll.paint(scroll.getGraphics());
         // Vertical: the top is MAXI.
         assertEquals(-50,scroll.scrollb.getValue());
         // The scale is inverted, so -80 on the bar stands for 80. The loop stops at the first
         // call that hands a value back.
         scroll.scrollb.setValue(-80);
         int r=-1;
         for(int i=0; i<10 && r==-1; i++)
            r=scroll.setpos(50);
         return r;
      });
      assertEquals(80,ret);
   }
   // 7
   @Test
   void verticallabelsstandbesidetheirticks() throws Exception {
      valana bar=open("MODE=2","STARTVAL=-20","ENDVAL=20");
      BufferedImage img=drawn(bar);
      // The top tick stands for ENDVAL, and its label beside it must read 20.
      assertEquals(GREEN,img.getRGB(34,15)&0xffffff);
      BufferedImage ref=new BufferedImage(30,30,BufferedImage.TYPE_INT_RGB);
      Graphics g=ref.getGraphics();
      g.setColor(Color.BLUE);
      g.fillRect(0,0,30,30);
      g.setFont(bar.getFont());
      g.setColor(Color.BLACK);
      // The label is drawn with the same font and colours as the applet, and each pixel of the
      // 30x30 corner must match.
      bar.drawcentertext(g,"20",15,15);
      for(int x=0; x<30; x++)
         for(int y=0; y<30; y++)
            assertEquals(ref.getRGB(x,y),img.getRGB(x,y),"label pixel "+x+","+y);
      valana plain=open("MODE=2","STARTVAL=-20","ENDVAL=20","USEGRAD=0");
      // With USEGRAD=0 the tick at 34,15 is not drawn.
      assertEquals(BLUE,rgb(plain,34,15));
   }
   // 8
   @Test
   void skinnedsliderputsthethumbbetweenthemargins() throws Exception {
      valana slider=open("MODE=8","DIR=0","USEGRAD=0","USEBITMAP=1","MODIFMODE=1","WIDTH=200","HEIGHT=50",
                         "LMARGIN=40","RMARGIN=20","BITMAPNAME="+skin(200,50,Color.GREEN,0,0,0,0),
                         "BITMAPNAME_="+skin(200,50,null,40,0,10,50));
      // The thumb is 10 wide, and at MAXI it starts at 200-20-10=170; x=185 falls inside it.
      setpos(slider,100);
      // At MAXI the thumb starts RMARGIN from the right; the bitmaps load in the background.
      for(int i=0; i<50 && rgb(slider,185,25)!=RED; i++)
         Thread.sleep(100);
      assertEquals(RED,rgb(slider,185,25));
      // A press at LMARGIN hands back MINI. The thumb then spans 40..50, and the green background
      // shows at 185.
      mouse(slider,MouseEvent.MOUSE_PRESSED,40,25);
      assertEquals(-100,setpos(slider,100));
      assertEquals(RED,rgb(slider,45,25));
      assertEquals(GREEN,rgb(slider,185,25));
   }
   @Test
   void needlebitmapturnstothevalue() throws Exception {
      // The needle skin is a red bar from the centre downward, x 98..103 and y 100..190.
      valana dial=open("MODE=4","USEGRAD=0","USEBITMAP=1","MINI=0","MAXI=360","STARTANGLE=0",
                       "BITMAPNAME="+skin(200,200,Color.BLACK,0,0,0,0),"BITMAPNAME_="+skin(200,200,null,98,100,5,90));
      // 90 degrees clockwise from straight down is left.
      setpos(dial,90);
      for(int i=0; i<50 && rgb(dial,50,100)!=RED; i++)
         Thread.sleep(100);
      assertEquals(RED,rgb(dial,50,100));
      // The needle has left its drawn place, so the black skin shows there.
      assertEquals(0,rgb(dial,100,150));
   }
   // 9
   @Test
   void displayonlyhandsnothingback() throws Exception {
      valana knob=open("MODE=32");
      mouse(knob,MouseEvent.MOUSE_PRESSED,40,100);
      assertEquals(-1,setpos(knob,0));
   }
   @Test
   void achosenvalueishandedbackonceandfrozenfortencalls() throws Exception {
      valana knob=open("MODE=32","MODIFMODE=1");
      mouse(knob,MouseEvent.MOUSE_PRESSED,40,100);
      // After the handed-back value, the next nine calls return -1, and pos keeps -63 until the
      // tenth call takes the given value.
      assertEquals(-63,setpos(knob,0));
      for(int i=1; i<10; i++)
         assertEquals(-1,setpos(knob,0));
      assertEquals(-63,knob.pos);
      setpos(knob,0);
      assertEquals(0,knob.pos);
   }
   @Test
   void knobclicksbeyondtheanglesstopattheends() throws Exception {
      valana knob=open("MODE=32","MODIFMODE=1","ENDANGLE=270");
      // Presses at the bottom corners lie beyond the 270-degree sweep, so they stop at MINI and
      // MAXI.
      mouse(knob,MouseEvent.MOUSE_PRESSED,100,190);
      assertEquals(-100,setpos(knob,0));
      mouse(knob,MouseEvent.MOUSE_PRESSED,190,190);
      assertEquals(100,setpos(knob,0));
   }
   @Test
   void valuesbeyondtherangearedrawnclamped() throws Exception {
      valana dial=open("MODE=4","USEGRAD=0");
      // 1000 is drawn like MAXI, on the same pixel as the needle in the first test.
      setpos(dial,1000);
      assertEquals(WHITE,rgb(dial,96,140));
   }
   // 10
   @Test
   void parameterscomefromthehost() throws Exception {
      // 16711680 is 0xff0000 and 255 is 0x0000ff, opposite to the default level colours, so the
      // filled left half reads blue.
      valana level=open("MODE=16","DIR=0","USEGRAD=0","MINI=0","MAXI=10","COLOR1=16711680","COLOR2=255");
      setpos(level,5);
      assertEquals(BLUE,rgb(level,50,100));
      assertEquals(RED,rgb(level,150,100));
   }
   // 11
   @Test
   void drawingfillsthenewsize() throws Exception {
      valana level=open("MODE=16","DIR=0","USEGRAD=0","WIDTH=100","HEIGHT=50");
      setpos(level,100);
      // A value of 100 fills the whole level, so after resizing, a pixel near the new corner shows
      // that drawing covers the new size.
      edt(() -> { level.setSize(300,80); return null; });
      assertEquals(RED,rgb(level,290,70));
   }
}
