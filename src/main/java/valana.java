/*
 * Draws a value as one of several gauge or slider widgets, chosen by mode: an AWT scrollbar, a
 * bar, a slider with a cursor, a round dial or a knob. init reads all settings from applet
 * parameters. Apart from the scrollbar, every shape is painted into an off-screen buffer that
 * paint then copies to the screen, and update goes straight to paint. A value comes in through
 * setpos, which stores it in pos and repaints. Clicks and drags become a value in mouseDown, and
 * setpos hands that value back once while modifmode is nonzero. The counters freezerefresh,
 * freezenewpos and scrollmustbeset make setpos ignore incoming values or the scrollbar for a
 * number of calls after start-up, after a user change or after a scrollbar update.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

public class valana extends Applet
                         implements ImageObserver
{
   /**
    * Selects the widget: 1 an AWT scrollbar, 2 a bar drawn from a zero line, 4 a dial with a
    * needle, 8 a slider with a cursor, 16 a bar filled from one end, 32 a knob.
    */
   int mode=2;
   /**
    * paint lays bars and sliders out vertically only for 1, with maxi at the top, and treats every
    * other value as horizontal; init makes the scrollbar horizontal only for 0.
    */
   int dir=1;
   /**
    * Current value; it is clamped to mini..maxi only while drawing, not when stored.
    */
   int pos=-50;
   /**
    * Range of pos; paint and mouseDown divide by maxi-mini.
    */
   int mini=-100;
   int maxi=100;
   long lastwritevalue=-1;
   /**
    * Value picked by the mouse and not yet returned by setpos; -1 means none is pending.
    */
   long newmousepos=-1;
   /**
    * Number of coming setpos calls that return -1 at once; mode 1 sets it to 2 in init.
    */
   int freezerefresh=0;
   /**
    * Number of setpos calls during which the value passed in does not replace pos; it is set to 10
    * after a user change so that change is not overwritten.
    */
   int freezenewpos=0;
   /**
    * color1 fills the background; color2 fills bars, the slider cursor and the dial face.
    */
   Color color1=Color.BLUE;
   Color color2=Color.RED;
   Scrollbar scrollb;
   /**
    * Angles in degrees over which the dial spreads its range, measured clockwise on screen from
    * straight down, as both paint and mouseDown compute them.
    */
   double startangle=30;
   double endangle=360;
   /**
    * Range of ticks, labels and zones; it is spread over the same angles or track length as
    * mini..maxi, so labels match the needle or bar only when both ranges agree.
    */
   double startval=0;
   double endval=100;
   /**
    * Tick spacing; zero or less turns that kind of tick off, which also keeps the stepping loops
    * from running without end.
    */
   double bigstep=10;
   double littlestep=1;
   Color colorbigstep=Color.GREEN;
   Color colorlittlestep=Color.YELLOW;
   Color colorchar=Color.BLACK;
   /**
    * Three coloured zones in startval..endval units, drawn as arcs on the dial or as two-pixel
    * lines along the track.
    */
   double startz1=0,endz1=33,startz2=34,endz2=66,startz3=67,endz3=100;
   Color cz1=Color.GREEN,cz2=Color.BLUE,cz3=Color.RED;
   /**
    * The dial is inset by these margins, mode 8 with a cursor image uses them to shorten the
    * cursor's travel, and bar labels are shifted by lmargin and tmargin.
    */
   int rmargin=0;
   int lmargin=0;
   int tmargin=0;
   int bmargin=0;
   /**
    * Any nonzero value makes init load the images, but paint draws them only when it is exactly 1.
    */
   int usebitmap=0;
   /**
    * 1 draws ticks, labels and zones and, on bars, shrinks the track to leave room for them.
    */
   int usegrad=1;
   /**
    * 0 makes setpos always return -1, so user input is never reported.
    */
   int modifmode=0;
   /**
    * Image names resolved against the code base: bitmapname is the background or dial face,
    * bitmapname_ the cursor or rotating needle; a missing or empty bitmapname_ falls back to drawn
    * shapes.
    */
   String bitmapname;
   String bitmapname_;
   /**
    * Counts setpos calls after paint has set the scrollbar; setpos reads the scrollbar back only
    * at 0, and the start value -1 keeps that from happening before the first paint.
    */
   int scrollmustbeset=-1;
   
   private Image backBuffer;
   private Graphics backBufferGraphics;
   private Image bitmap;
   private Image bitmap_;
   int bitmaploaded=0,bitmap_loaded=0;
   /**
    * Size the buffer was built for; paint rebuilds the buffer when the applet size no longer
    * matches it.
    */
   int sizex, sizey;
   long before=-1;
   long after=-1;

   /**
    * Skips the background clear that Component.update does by default, since paint overwrites the
    * buffer and copies it whole.
    */
   @Override
   public void update(Graphics g) {
      paint(g);
   }
   @Override
   public boolean imageUpdate(Image img,
                  int infoflags,
                  int x,
                  int y,
                  int width,
                  int height)
   {
      // Repaints once an image has fully arrived, so the bitmap appears without waiting for a
      // value change.
      if( (infoflags & ImageObserver.ALLBITS) !=0) {
         repaint();
      }
      // Returning false once the image is complete or aborted tells AWT to stop sending updates
      // for it.
      return( (infoflags & (ALLBITS|ABORT)) ==0);
   }
   
   /**
    * Each parameter, where present, replaces the field default; numbers go through parseInt or
    * parseDouble, which throw NumberFormatException on malformed text.
    */
   public void init(){
      String s;
      
      s=getParameter("COLOR1");
      if(s!=null){
        // new Color(int) takes the low 24 bits as opaque RGB, so 16711680 (0xFF0000) gives red.
        color1=new Color(Integer.parseInt(s));
      }
      s=getParameter("COLOR2");
      if(s!=null){
        color2=new Color(Integer.parseInt(s));
      }
      s=getParameter("DIR");
      if(s!=null){
        dir=Integer.parseInt(s);
      }
      s=getParameter("MODE");
      if(s!=null){
        mode=Integer.parseInt(s);
      }
      s=getParameter("MINI");
      if(s!=null){
        mini=Integer.parseInt(s);
      }
      s=getParameter("MAXI");
      if(s!=null){
        maxi=Integer.parseInt(s);
      }
      s=getParameter("STARTANGLE");
      if(s!=null){
        startangle=Double.parseDouble(s);
      }
      s=getParameter("ENDANGLE");
      if(s!=null){
        endangle=Double.parseDouble(s);
      }
      s=getParameter("STARTVAL");
      if(s!=null){
        startval=Double.parseDouble(s);
      }
      s=getParameter("ENDVAL");
      if(s!=null){
        endval=Double.parseDouble(s);
      }
      s=getParameter("COLORBS");
      if(s!=null){
        colorbigstep=new Color(Integer.parseInt(s));
      }
      s=getParameter("COLORLS");
      if(s!=null){
        colorlittlestep=new Color(Integer.parseInt(s));
      }
      s=getParameter("COLORCHAR");
      if(s!=null){
        colorchar=new Color(Integer.parseInt(s));
      }
      
      s=getParameter("COLORZ1");
      if(s!=null){
        cz1=new Color(Integer.parseInt(s));
      }
      s=getParameter("COLORZ2");
      if(s!=null){
        cz2=new Color(Integer.parseInt(s));
      }
      s=getParameter("COLORZ3");
      if(s!=null){
        cz3=new Color(Integer.parseInt(s));
      }
      
      s=getParameter("STARTZ1");
      if(s!=null){
        startz1=Double.parseDouble(s);
      }
      s=getParameter("STARTZ2");
      if(s!=null){
        startz2=Double.parseDouble(s);
      }
      s=getParameter("STARTZ3");
      if(s!=null){
        startz3=Double.parseDouble(s);
      }
      
      s=getParameter("ENDZ1");
      if(s!=null){
        endz1=Double.parseDouble(s);
      }
      s=getParameter("ENDZ2");
      if(s!=null){
        endz2=Double.parseDouble(s);
      }
      s=getParameter("ENDZ3");
      if(s!=null){
        endz3=Double.parseDouble(s);
      }
      
      s=getParameter("USEBITMAP");
      if(s!=null){
         usebitmap=Integer.parseInt(s);
      }
      
      s=getParameter("LMARGIN");
      if(s!=null){
         lmargin=Integer.parseInt(s);
      }
      s=getParameter("RMARGIN");
      if(s!=null){
         rmargin=Integer.parseInt(s);
      }
      s=getParameter("TMARGIN");
      if(s!=null){
         tmargin=Integer.parseInt(s);
      }
      s=getParameter("BMARGIN");
      if(s!=null){
         bmargin=Integer.parseInt(s);
      }
      s=getParameter("BITMAPNAME");
      if(s!=null){
         bitmapname=s;
      }
      s=getParameter("BITMAPNAME_");
      if(s!=null){
         bitmapname_=s;
      }
      s=getParameter("USEGRAD");
      if(s!=null){
         usegrad=Integer.parseInt(s);
      }
      
      s=getParameter("MODIFMODE");
      if(s!=null){
         modifmode=Integer.parseInt(s);
      }
      
      // The scrollbar starts with range 0..255; paint later resets its limits and value from mini,
      // maxi and pos.
      if(mode==1){
        if(dir==0) 
          scrollb=new Scrollbar(Scrollbar.HORIZONTAL,0,0,0,255);
        else
          scrollb=new Scrollbar(Scrollbar.VERTICAL,0,0,0,255);
        add(scrollb);
        // Makes the first two setpos calls return -1 without touching pos or the scrollbar.
        freezerefresh=2;
      }
      sizex=getWidth();
      sizey=getHeight();
      // The buffer starts at the size known during init, filled with the background colour.
      backBuffer = createImage(sizex, sizey);
      backBufferGraphics = backBuffer.getGraphics();
      backBufferGraphics.setColor(color1);
      backBufferGraphics.fillRect(0,0,sizex,sizey);
      
      if(usebitmap!=0){
         bitmap = getImage(getCodeBase(),bitmapname);
         // Loading runs with this applet as observer, so imageUpdate repaints when each image is
         // complete.
         prepareImage(bitmap,this);
         if(bitmapname_!=null && !bitmapname_.isEmpty()){
            bitmap_ = getImage(getCodeBase(),bitmapname_);
            prepareImage(bitmap_,this);
         }
      }
   }
   /**
    * Centres s horizontally on x and moves the baseline down by half the text height; a string 20
    * wide and 12 high at (100,50) is drawn at (90,56).
    */
   public void drawcentertext(Graphics g,String s,int x,int y){
      FontMetrics fm;
      int textHeight, textWidth;
      fm = g.getFontMetrics(g.getFont());
      Rectangle2D rect = fm.getStringBounds(s, g);
      textHeight = (int)(rect.getHeight());
      textWidth  = (int)(rect.getWidth());
      x-=textWidth/2;
      y+=textHeight/2;
      g.drawString (s,x,y);
   }
   /**
    * The order of steps matters: the skip counter is used first, then mode 1 may adopt a scrollbar
    * move, then newpos replaces pos unless a recent user change froze it, and last a pending mouse
    * value is handed out.
    */
   public int setpos(int newpos){
      int ret=-1;
    
      if(freezerefresh>0){
         freezerefresh--;
         return -1;
      }

      // Counts down after each mode 1 paint, so the scrollbar is read only from the tenth call
      // after it was last written.
      if(scrollmustbeset>0)
         scrollmustbeset--;
      
      if(mode==1){
         if(scrollmustbeset==0)
         {
            int scrollpos=scrollb.getValue();
 
            // The vertical scrollbar value is mirrored; with mini -100 and maxi 100, a scrollbar
            // value of 30 gives -30.
            if(dir==1){
               scrollpos=(maxi-scrollpos)+mini;
            }
            // Only a scrollbar value that differs from both the shown and the incoming value
            // counts as a user move; it becomes pos, is returned, and freezes newpos for ten
            // calls.
            if(scrollpos!=pos &&scrollpos!=newpos){
               ret=scrollpos;
               newpos=scrollpos;
               pos=newpos;
               freezenewpos=10;
            }
         }
      }
      // repaint runs only when pos really changes.
      if(freezenewpos==0)
        if(pos!=newpos){
           pos=newpos;
           repaint();
        }
      if(freezenewpos>0)freezenewpos--;
      // A mouse value is returned once and then cleared, so the next call reports nothing.
      if(mode!=1 && newmousepos!=-1){
         ret=(int)newmousepos;
         newmousepos=-1;
      }
      if(modifmode==0)ret=-1;
      return ret;
   }
   
   public int min(int a,int b){
      if(a<b)return a;
      return b;
   }
   public int max(int a,int b){
      if(a>b)return a;
      return b;
   }
   @Override
   public void paint (Graphics g){
      double r;
      double rpos,_r1,_r2,rt;
      double x1,y1,x2,y2;
      String str;
      int _pos;
      double v;
      int mid;
      double start;
      double end;
   
      // Rebuilding on resize keeps drawing from being cut to the old size; the new buffer starts
      // filled with color1.
      if( sizex != getWidth() || sizey != getHeight()){
         sizex=getWidth();
         sizey=getHeight();
         backBuffer = createImage(sizex, sizey);
         backBufferGraphics = backBuffer.getGraphics();
         backBufferGraphics.setColor(color1);
         backBufferGraphics.fillRect(0,0,sizex,sizey);
      }

      if( mode==4 || mode==32){
         int cx=getSize().width;
         int cy=getSize().height;
         
            // odim, the square side of the whole applet, scales the images; dim, the side after
            // margins, sizes the drawn dial. A 200x150 applet with 10-pixel left and right margins
            // gives odim 150, cx 180, cy 150 and dim 150.
            int odim=min(cx,cy);

            cx-=lmargin;
            cx-=rmargin;
            cy-=tmargin;
            cy-=bmargin;
            int dim=min(cx,cy);
            

            backBufferGraphics.setColor(color1);
            backBufferGraphics.fillRect(0,0,getSize().width,getSize().height);
            
            if(usebitmap==1){
               // The face image is stretched over an odim square at the top left, with no margins.
               backBufferGraphics.drawImage(bitmap,0,0,odim,odim,0,0,bitmap.getWidth(null),bitmap.getHeight(null),null);
            }else{
               // Drawn face: a grey rim, a color2 face inset by a tenth, then a hub that is half
               // the dial for the knob and a tenth of it for the needle dial.
               backBufferGraphics.setColor(Color.GRAY);
               backBufferGraphics.fillOval(lmargin,tmargin,dim,dim);
               backBufferGraphics.setColor(Color.WHITE);
               backBufferGraphics.drawOval(lmargin,tmargin,dim,dim);
               
               backBufferGraphics.setColor(color2);
               backBufferGraphics.fillOval(lmargin+dim/10,tmargin+dim/10,dim-dim/5,dim-dim/5);
               backBufferGraphics.setColor(Color.GRAY);
               if(mode==32){
                  backBufferGraphics.fillOval(lmargin+(dim/2-dim/4),tmargin+(dim/2-dim/4),dim/2,dim/2);
                  backBufferGraphics.setColor(Color.WHITE);
                  backBufferGraphics.drawOval(lmargin+(dim/2-dim/4),tmargin+(dim/2-dim/4),dim/2,dim/2);
               }else{
                  backBufferGraphics.fillOval(lmargin+(dim/2-dim/20),tmargin+(dim/2-dim/20),dim/10,dim/10);
                  backBufferGraphics.setColor(Color.WHITE);
                  backBufferGraphics.drawOval(lmargin+(dim/2-dim/20),tmargin+(dim/2-dim/20),dim/10,dim/10);
               }
            }
            //-------------------
            mid=dim/2;
            // r comes from integer dim/3 and is the needle length; mid is the centre, measured
            // from the margins.
            r=dim/3;
            // Turns pos into a screen angle: clamp, scale to 0..1, spread over
            // startangle..endangle, convert to radians and add PI/2, so that 0 points down and
            // angles grow clockwise because y grows downward. With the defaults and pos -50, v is
            // 0.25 and the angle 112.5 degrees, pointing up and to the left.
            v=pos;
            if(v<mini)v=mini;
            if(v>maxi)v=maxi;
            v-=mini;
            v/=(maxi-mini);
            v*=(endangle-startangle);
            v+=startangle;
            v/=360.0;
            v=v*2.0* Math.PI;
            v+= Math.PI / 2.0;
            
            x2=mid + Math.cos(v)*r;
            y2=mid + Math.sin(v)*r;
            
            if(mode==32){
               if(usebitmap==1 && bitmapname_!=null && !bitmapname_.isEmpty()){
                  //draw rotated image
                  Graphics2D g2d = (Graphics2D)backBufferGraphics;

                  // Save the current transform
                  AffineTransform oldtransform = g2d.getTransform();
                  // Clone the transform so that we don't affect the world
                  AffineTransform at = (AffineTransform)oldtransform.clone();

                  // Rotate around the center of the applet
                  int xrot = getSize().width/2;
                  int yrot = getSize().height/2;
                  // Rotating by v-PI/2, the value's angle in radians, turns the needle image about
                  // the applet centre.
                  at.rotate(v-Math.PI/2.0,xrot,yrot);
                  g2d.setTransform(at);

                  g2d.drawImage(bitmap_, 0,0,odim,odim,0,0,bitmap_.getWidth(null),bitmap_.getHeight(null),null);

                  // Restore the original transform
                  g2d.setTransform(oldtransform);
                  
               }else{
                  // Without a needle image the knob gets a short mark from r/2 to 2r/3; on the
                  // drawn face it stays in the white left from the hub outline.
                  if(usebitmap==1)backBufferGraphics.setColor(color2);

                  x2=mid + Math.cos(v)*r*2.0/3.0;
                  y2=mid + Math.sin(v)*r*2.0/3.0;
                  x1=mid + Math.cos(v)*r/2.0;
                  y1=mid + Math.sin(v)*r/2.0;

                  backBufferGraphics.drawLine(lmargin+(int)x1,tmargin+(int)y1,lmargin+(int)x2,tmargin+(int)y2);
               }

            }else{
               if(usebitmap==1 && bitmapname_!=null && !bitmapname_.isEmpty()){
                  //draw rotated image

                  Graphics2D g2d = (Graphics2D)backBufferGraphics;

                  // Save the current transform
                  AffineTransform oldtransform = g2d.getTransform();
                  // Clone the transform so that we don't affect the world
                  AffineTransform at = (AffineTransform)oldtransform.clone();

                  // Rotate around the center of the applet
                  int xrot = getSize().width/2;
                  int yrot = getSize().height/2;
                  // Same rotation as for the knob image above.
                  at.rotate(v-Math.PI/2.0,xrot,yrot);
                  g2d.setTransform(at);

                  g2d.drawImage(bitmap_, 0,0,odim,odim,0,0,bitmap_.getWidth(null),bitmap_.getHeight(null),null);

                  // Restore the original transform
                  g2d.setTransform(oldtransform);
               }else {
                  // Over a face image, the needle is one color2 line from its tip to the centre.
                  if(usebitmap==1){
                     backBufferGraphics.setColor(color2);
                     backBufferGraphics.drawLine(lmargin+(int)x2,tmargin+(int)y2,lmargin+mid,tmargin+mid);
                  }else{
                     // The drawn needle is a thin triangle: lines from two points dim/19 either
                     // side of the centre, at right angles to the needle, meet at its tip, still
                     // in white.
                     x1=mid + Math.cos(v + Math.PI / 2.0)*dim/19.0;
                     y1=mid + Math.sin(v + Math.PI / 2.0)*dim/19.0;
                     double x3=mid + Math.cos(v - Math.PI / 2.0)*dim/19.0;
                     double y3=mid + Math.sin(v - Math.PI / 2.0)*dim/19.0;
                     backBufferGraphics.drawLine(lmargin+(int)x1,tmargin+(int)y1,lmargin+(int)x2,tmargin+(int)y2);
                     backBufferGraphics.drawLine(lmargin+(int)x3,tmargin+(int)y3,lmargin+(int)x2,tmargin+(int)y2);
                  }
               }   
            }
            
            if(usegrad==1){
               //grad little
               if(littlestep>0){
                  // Little ticks run between radii dim/2-dim/6 and dim/2-dim/7 with integer
                  // division, 47 to 50 for dim 140; the do-while draws the startval tick even when
                  // startval exceeds endval.
                  _r1=dim/2-dim/6;
                  _r2=dim/2-dim/7;
                  rpos=startval;
                  backBufferGraphics.setColor(colorlittlestep);
                  do{
                     v=rpos;
                     v-=startval;
                     v/=(endval-startval);
                     v*=(endangle-startangle);
                     v+=startangle;
                     v/=360.0;
                     v=v*2.0* Math.PI;
                     v+= Math.PI / 2.0;
            
                     x1=mid + Math.cos(v)*_r1;
                     y1=mid + Math.sin(v)*_r1;
                     x2=mid + Math.cos(v)*_r2;
                     y2=mid + Math.sin(v)*_r2;
                     backBufferGraphics.drawLine(lmargin+(int)x1,tmargin+(int)y1,lmargin+(int)x2,tmargin+(int)y2 );
                     rpos+=littlestep;
                  }while(rpos<=endval);
               }
               //grad big
               if(bigstep>0){
                  // Big ticks start further in, at 42 for dim 140, and their labels are centred
                  // outside them at dim/2-dim/20, which is 63.
                  _r1=dim/2-dim/5;
                  _r2=dim/2-dim/7;
                  rt=dim/2-dim/20;
                  rpos=startval;
                  do{
                     v=rpos;
                     v-=startval;
                     v/=(endval-startval);
                     v*=(endangle-startangle);
                     v+=startangle;
                     v/=360.0;
                     v=v*2.0* Math.PI;
                     v+= Math.PI / 2.0;
            
                     x1=mid + Math.cos(v)*_r1;
                     y1=mid + Math.sin(v)*_r1;
                     x2=mid + Math.cos(v)*_r2;
                     y2=mid + Math.sin(v)*_r2;
                     backBufferGraphics.setColor(colorbigstep);
                     backBufferGraphics.drawLine(lmargin+(int)x1,tmargin+(int)y1,lmargin+(int)x2,tmargin+(int)y2 );
                     //text
                     {
                        backBufferGraphics.setColor(colorchar);
                        // Whole values print with no decimals and others with six, so 10 prints as
                        // 10 and 2.5 as 2.500000.
                        if( (long)rpos == rpos)
                           str=String.format("%.0f",rpos);
                        else
                           str=String.format("%f",rpos);
                        double xt=mid + Math.cos(v)*rt;
                        double yt=mid + Math.sin(v)*rt;
                        drawcentertext(backBufferGraphics,str,lmargin+(int)xt,tmargin+(int)yt);

                     }
                  
                     rpos+=bigstep;
                  }while(rpos<=endval);
               }
               //zones
               start=startz1;
               // Zone limits use the same value-to-degree mapping without the radian step. drawArc
               // counts degrees counter-clockwise from three o'clock, so the screen angle a
               // becomes 270-a, and the negative extent start-end runs clockwise. Default zone 1
               // spans 30 to 138.9 degrees and is drawn from 240 with extent -108.
               start-=startval;
               start/=(endval-startval);
               start*=(endangle-startangle);
               start+=startangle;
               end=endz1;
               end-=startval;
               end/=(endval-startval);
               end*=(endangle-startangle);
               end+=startangle;
               
               backBufferGraphics.setColor(cz1);
               backBufferGraphics.drawArc(lmargin+dim/8,tmargin+dim/8,dim-dim/4,dim-dim/4,(int)(270.0-start),(int)((start-end)));
                             
               start=startz2;
               start-=startval;
               start/=(endval-startval);
               start*=(endangle-startangle);
               start+=startangle;
               end=endz2;
               end-=startval;
               end/=(endval-startval);
               end*=(endangle-startangle);
               end+=startangle;
               
               backBufferGraphics.setColor(cz2);
               backBufferGraphics.drawArc(lmargin+dim/8,tmargin+dim/8,dim-dim/4,dim-dim/4,(int)(270.0-start),(int)((start-end)));

               start=startz3;
               start-=startval;
               start/=(endval-startval);
               start*=(endangle-startangle);
               start+=startangle;
               end=endz3;
               end-=startval;
               end/=(endval-startval);
               end*=(endangle-startangle);
               end+=startangle;
               
               backBufferGraphics.setColor(cz3);
               backBufferGraphics.drawArc(lmargin+dim/8,tmargin+dim/8,dim-dim/4,dim-dim/4,(int)(270.0-start),(int)((start-end)));
               
            }
         
      }//4&32
      // The scrollbar is stretched over the applet; AWT keeps the value at most maximum minus the
      // visible amount, which is at least one, so maxi+1 keeps maxi reachable.
      if(mode==1){
        scrollb.setLocation(0,0);
        scrollb.setSize(getSize().width,getSize().height);
        scrollb.setMinimum(mini);
        scrollb.setMaximum(maxi+1);
        // Mirrored as in setpos, so maxi sits at the top.
        if(dir==1){
          scrollb.setValue((maxi-pos)+mini);
        }else{
          scrollb.setValue(pos);
        }
        // Tells setpos to wait ten calls before reading back the value just written.
        scrollmustbeset=10;  
      }
      //--------------------------------------------------
      if( mode==16 ||mode==2 || mode==8){
        int cx, cy;
        // Turns pos into pixels along the full height or width; vertically, maxi is at the top.
        // With height 200, mini -100, maxi 100 and pos 50, v is 0.75 and _pos is 50.
        v=pos;
        if(v<mini)v=mini;
        if(v>maxi)v=maxi;
        v-=mini;
        v/=(maxi-mini);
        if(dir==1)
           v=getSize().height-(v*getSize().height);
        else
           v=v*getSize().width;
        _pos=(int)v;

        if(usebitmap==1){
           backBufferGraphics.drawImage
              (
               bitmap,0,0,getSize().width,getSize().height,0,0,bitmap.getWidth(null),bitmap.getHeight(null),null
               );
           if(mode==8){
              if(bitmapname_!=null && !bitmapname_.isEmpty()){
                 int px=0,py=0;
                 // The full-size cursor image is shifted, not placed: margins in its own pixels
                 // are scaled to the applet, and _pos is mapped into the travel left. With height
                 // 200, an image 100 high and margins summing to 20, travel is 160, and _pos 50
                 // puts the image at y -120.
                 if(dir==1){
                    int margin;
                    margin=tmargin+bmargin;
                    margin=margin*getSize().height/bitmap_.getHeight(null); 
                    cy=getSize().height-margin;
                    _pos=_pos*cy/getSize().height-cy;
                    py=_pos;
                 }else{
                    // With width 300, an image 150 wide and margins summing to 30, travel is 240,
                    // and _pos 150 puts the image at x 120.
                    int margin;
                    margin=rmargin+lmargin;
                   
                    margin=margin*getSize().width/bitmap_.getWidth(null);
                 
                    cx=getSize().width-margin;
                    _pos=_pos*cx/getSize().width;
                    px=_pos;
                 }
                 backBufferGraphics.drawImage(bitmap_,px,py,getSize().width+px,getSize().height+py,0,0,bitmap_.getWidth(null),bitmap_.getHeight(null),null);
              }
           }
        }else{
        
           backBufferGraphics.setColor(color1);
           backBufferGraphics.fillRect(0,0,getSize().width,getSize().height);
        }
        
        backBufferGraphics.setColor(color2);
        // Graduations shrink the track: vertically it starts at x 40 and y 15 and is height-30
        // long; horizontally it starts at x 15, is width-30 long and ends 40 pixels above the
        // bottom. _pos is rescaled to the shorter length.
        if(usegrad==1){
        //grad little
        if(dir==1){
          x1=40;
          y1=15;
          x2=getSize().width-40;
          y2=getSize().height-30;
          cx=(int)x2;
          cy=(int)y2;
          _pos=_pos*cy/getSize().height;
        }else{
          x1=15;
          y1=0;
          x2=getSize().width-30;
          y2=getSize().height-40;
          cx=(int)x2;
          cy=(int)y2;
          _pos=_pos*cx/getSize().width;
        }
        }else{
              // Without graduations the track covers the whole applet.
              x1=0;
              y1=0;
              x2=getSize().width;
              y2=getSize().height;
              cx=(int)x2;
              cy=(int)y2;
        }
        
        
        if(mode==8 && (usebitmap==0 || bitmapname_==null || bitmapname_.isEmpty())){
        if(dir==1){
           // Keeping 10 pixels free at each end keeps the 20-pixel cursor inside the track; with
           // cy 170 and _pos 85, the cursor centre stays at 85.
           _pos=10+_pos*(cy-20)/cy;//10 is for tiny space from the corners
           mid=cx/2;  
           {//slider/cursors            
              // A grey groove 20 wide runs down the track, a raised color2 cursor 20 high sits on
              // the value, and two white lines form an arrow pointing left at it.
              backBufferGraphics.setColor(Color.LIGHT_GRAY);
              backBufferGraphics.fill3DRect((int)(x1+mid-10),(int)(y1),20,cy,false);
            
              backBufferGraphics.setColor(color2);
              backBufferGraphics.fill3DRect((int)(x1+10),(int)(y1+_pos-10),cx,20,true);
              backBufferGraphics.setColor(Color.WHITE);
              backBufferGraphics.drawLine((int)(x1+10),(int)(y1+_pos-10),(int)(x1),(int)(y1+_pos));
              backBufferGraphics.drawLine((int)(x1),(int)(y1+_pos),(int)(x1+10),(int)(y1+_pos+10));
           }
        }else{
           _pos=10+_pos*(cx-20)/cx;
           mid=cy/2;
           {//slider/cursors
              // Horizontal variant: the groove runs along the track, the cursor is 20 wide, and
              // the white lines form a V pointing down at the value.
              backBufferGraphics.setColor(Color.LIGHT_GRAY);//slider space
              backBufferGraphics.fill3DRect((int)(x1),(int)(y1+mid-10),cx,20,false);
            
              backBufferGraphics.setColor(color2);
              backBufferGraphics.fill3DRect((int)(x1+_pos-10),(int)(y1),20,cy-10,true);//slider
              backBufferGraphics.setColor(Color.WHITE);
              backBufferGraphics.drawLine((int)(x1+_pos-10),(int)(y1+cy-10),(int)(x1+_pos),(int)(y1+cy));// x|/
              backBufferGraphics.drawLine((int)(x1+_pos),(int)(y1+cy),(int)(x1+_pos+10),(int)(y1+cy-10));// \
           }
        }
        }
        
        // Fills from the value down to the bottom when vertical, and from the left edge to the
        // value when horizontal.
        if(mode==16){
          if(dir==1)
            backBufferGraphics.fillRect((int)x1,(int)(y1+_pos),(int)(x2),(int)(y2-_pos));
          else
            backBufferGraphics.fillRect((int)x1,(int)(y1),_pos,(int)(y2));
        }
        if(mode==2){
           
          if(dir==1){
             // Fills between the value and the zero line mpos, whichever comes first. With an
             // all-positive range the line sits at the bottom; with maxi at or below 0 it sits at
             // the top.
             int mpos=maxi>0?cy:0;
             if(maxi>0 && mini<0){
                // The zero line is placed inside only when the range spans zero. With cy=200,
                // mini=-100 and maxi=100, mpos=100; otherwise the bar starts at the nearer end.
                mpos=cy * maxi / (maxi-mini);
             }
             
             before=_pos;
             after=mpos;
             
             if(_pos<mpos)
                backBufferGraphics.fillRect((int)x1,(int)(y1+_pos),(int)(x2),mpos-_pos);
             else
                backBufferGraphics.fillRect((int)x1,(int)(y1+mpos),(int)(x2),_pos-mpos);

             backBufferGraphics.setColor(Color.BLACK);
             backBufferGraphics.drawLine((int)(x1),(int)(y1+mpos),(int)(x2),(int)(y1+mpos));
          }else{
             int mpos=maxi>0?0:cx;
             if(maxi>0 && mini<0){
                // Measured from the left, so with cx 270, mini -50 and maxi 100 the zero line sits
                // at 270-180, which is 90.
                mpos=cx-(cx * maxi / (maxi-mini));
             }
             
             before=_pos;
             after=mpos;
             
             if(_pos<mpos)
                backBufferGraphics.fillRect((int)(x1+_pos),(int)y1,mpos-_pos,(int)(y2));
             else
                backBufferGraphics.fillRect((int)(x1+mpos),(int)(y1),_pos-mpos,(int)(y2));

             backBufferGraphics.setColor(Color.BLACK);
             backBufferGraphics.drawLine((int)(x1+mpos),(int)(y1),(int)(x1+mpos),(int)(y1+y2));
          
          }
        }
        // Ticks follow the track length, and mode 8 keeps its cursor's 10-pixel insets so marks
        // line up with the cursor; vertical ticks count up from the bottom at x 35 to 38, and
        // horizontal ones hang below the track.
        if(usegrad==1){//little and big ticks
        if(littlestep>0){
           rpos=startval;
           backBufferGraphics.setColor(colorlittlestep);
           do{
              v=rpos;
              v-=startval;
              v/=(endval-startval);
              if(dir==1){
                 if(mode==8){
                    v=10+v*(cy-20);
                 }else
                    v*=cy;
                 backBufferGraphics.drawLine(35,(int)y1+cy-(int)v,38,(int)y1+cy-(int)v);
              }else{
                 if(mode==8){
                    v=10+v*(cx-20);
                 }else
                    v*=cx;
                 backBufferGraphics.drawLine((int)x1+(int)v,cy+2,(int)x1+(int)v,cy+6);
              }
              rpos+=littlestep;
           }while(rpos<=endval);
        }
        //grad big
        if(bigstep>0){
           rpos=startval;
           do{
              v=rpos;
              v-=startval;
              v/=(endval-startval);
              // Big ticks are longer, x 30 to 38 or cy+2 to cy+10, and each carries a label.
              backBufferGraphics.setColor(colorbigstep);
              if(dir==1){
                 if(mode==8){
                    v=10+v*(cy-20);
                 }else
                    v*=cy;
                 backBufferGraphics.drawLine(30,(int)y1+cy-(int)v,38,(int)y1+cy-(int)v);
              }else{
                 if(mode==8){
                    v=10+v*(cx-20);
                 }else
                    v*=cx;
                 backBufferGraphics.drawLine((int)x1+(int)v,cy+2,(int)x1+(int)v,cy+10);
              }
              //text
              if( (long)rpos == rpos)
                 str=String.format("%.0f",rpos);
              else
                 str=String.format("%f",rpos);
              int xt,yt;
              // Each label stands beside its tick, which sits cy-v from the top when vertical.
              if(dir==1){
               xt=15;
               yt=(int)y1+cy-(int)v;
              }else{
               // Horizontal labels are centred under their tick, 20 pixels below the track; both
               // cases are then shifted by lmargin and tmargin.
               xt=(int)x1 + (int)v;
               yt=cy+20;
              }
              
              
              backBufferGraphics.setColor(Color.BLACK);
              drawcentertext(backBufferGraphics,str,lmargin+xt,tmargin+yt);
           
              rpos+=bigstep;
          }while(rpos<=endval);
        }//big
        //zone1
        start=startz1;
        // Each zone is mapped like the ticks and drawn two pixels wide along the track edge: at x1
        // and x1+1 when vertical, on rows cy-1 and cy when horizontal.
        start-=startval;
        start/=(endval-startval);
        end=endz1;
        end-=startval;
        end/=(endval-startval);
        
        backBufferGraphics.setColor(cz1);
        if(dir==1){
           if(mode==8){
              start=10+start*(cy-20);
              end=10+end*(cy-20);
           }else{
              start*=cy;
              end*=cy;
           }
           backBufferGraphics.drawLine((int)(x1+1),(int)y1+cy-(int)start,(int)(x1+1),(int)y1+cy-(int)end);
           backBufferGraphics.drawLine((int)(x1),(int)y1+cy-(int)start,(int)(x1),(int)y1+cy-(int)end);
        }else{
           if(mode==8){
              start=10+start*(cx-20);
              end=10+end*(cx-20);
           }else{
              start*=cx;
              end*=cx;
           }
           backBufferGraphics.drawLine((int)x1+(int)start,cy-1,(int)x1+(int)end,cy-1);
           backBufferGraphics.drawLine((int)x1+(int)start,cy,(int)x1+(int)end,cy);
        }
                      
        start=startz2;
        start-=startval;
        start/=(endval-startval);
        end=endz2;
        end-=startval;
        end/=(endval-startval);
        
        backBufferGraphics.setColor(cz2);  
        if(dir==1){
           if(mode==8){
              start=10+start*(cy-20);
              end=10+end*(cy-20);
           }else{
              start*=cy;
              end*=cy;
           }
           backBufferGraphics.drawLine((int)(x1+1),(int)y1+cy-(int)start,(int)(x1+1),(int)y1+cy-(int)end);
           backBufferGraphics.drawLine((int)(x1),(int)y1+cy-(int)start,(int)(x1),(int)y1+cy-(int)end);
        }else{
           if(mode==8){
              start=10+start*(cx-20);
              end=10+end*(cx-20);
           }else{
              start*=cx;
              end*=cx;
           }
           backBufferGraphics.drawLine((int)x1+(int)start,cy-1,(int)x1+(int)end,cy-1);
           backBufferGraphics.drawLine((int)x1+(int)start,cy,(int)x1+(int)end,cy);
        }
                  
        start=startz3;
        start-=startval;
        start/=(endval-startval);
        end=endz3;
        end-=startval;
        end/=(endval-startval);
      
        backBufferGraphics.setColor(cz3);
        if(dir==1){
           if(mode==8){
              start=10+start*(cy-20);
              end=10+end*(cy-20);
           }else{
              start*=cy;
              end*=cy;
           }
           backBufferGraphics.drawLine((int)(x1+1),(int)y1+cy-(int)start,(int)(x1+1),(int)y1+cy-(int)end);
           backBufferGraphics.drawLine((int)(x1),(int)y1+cy-(int)start,(int)(x1),(int)y1+cy-(int)end);
        }else{
           if(mode==8){
               start=10+start*(cx-20);
               end=10+end*(cx-20);
           }else{
              start*=cx;
              end*=cx;
           }
           backBufferGraphics.drawLine((int)x1+(int)start,cy-1,(int)x1+(int)end,cy-1);
           backBufferGraphics.drawLine((int)x1+(int)start,cy,(int)x1+(int)end,cy);
        }
          
        }//grad

      }//16,2&8
    g.drawImage(backBuffer, 0, 0, this);
   }
   
  /**
   * Only the slider and the knob follow a drag; the other modes react to the press alone.
   */
  @Override
  public boolean mouseDrag(Event evt, int x, int y){
     if(mode==8 || mode==32)
        mouseDown(evt,x,y);
      return true;
  }
  /**
   * Knob and slider clicks set pos, repaint at once and freeze incoming values for ten setpos
   * calls. Modes 2 and 16 only store the value in newmousepos, so their drawing changes when a
   * later setpos supplies it.
   */
  @Override
  public boolean mouseDown(Event evt, int x, int y) {
    double v;
    int c;
    double newangle;
    if(mode==32){
      // The knob centre is taken as the middle of the top-left square of side c, with no margins.
      c=min(getSize().height,getSize().width);
      x-=c/2;
      y-=c/2;
      // With x and y swapped, atan2 measures from straight down toward the right. After adding PI
      // and wrapping, dif=PI-newangle is the clockwise screen angle from down: 0 below, PI/2 left,
      // PI above and 3PI/2 right, matching paint.
      newangle=Math.atan2(x, y);
      newangle += Math.PI;
      if(newangle>Math.PI)
         newangle-=2*Math.PI;
      double dif=Math.PI-newangle;
      double start=2*Math.PI*startangle/360.0;
      double end=2*Math.PI*endangle/360.0;
      // Angles outside the dial span are held to startangle or endangle before scaling into
      // mini..maxi.
      if(dif>end)
         dif=end;
      if(dif<start)
         dif=start;
      dif-=start;
     
      // With startangle 30, endangle 360, mini=-100 and maxi=100, a click to the left gives
      // (PI/2-PI/6)/(11PI/6)*200-100, which truncates to -63.
      double val=maxi-mini;
      val*=dif;
      val/=(end-start);
      val+=mini;
      newmousepos=(long)val;
      pos=(int)newmousepos;
      repaint();
      // The freeze stops the next ten setpos calls from replacing the value just chosen.
      freezenewpos=10;
    }
    if(mode==2 || mode==8 || mode==16 ){
      if(dir==1){
          newmousepos=y;
      }else{
          newmousepos=x;
      }
      before=newmousepos;
      // With graduations, the 15-pixel inset is removed and the rest stretched to full size; with
      // height 230, y 115 stays 115.
      if(usegrad==1){
      if(dir==1){
         newmousepos=(newmousepos-15)*getSize().height/(getSize().height-30);
         if(newmousepos<0)newmousepos=0;
         if(newmousepos>getSize().height)newmousepos=getSize().height;
      }else{
         newmousepos=(newmousepos-15)*getSize().width/(getSize().width-30);
         if(newmousepos<0)newmousepos=0;
         if(newmousepos>getSize().width)newmousepos=getSize().width;
      }
      }
      
      
        if(mode==2 || mode==16){
          if(dir==1){
            // Vertical values count up from the bottom: with height 200, mini -100 and maxi 100, y
            // 50 gives 150*200/200-100, which is 50; the cast truncates toward zero.
            v=getSize().height;
            v-=newmousepos;
            v*=(maxi-mini);
            v/=getSize().height;
            v+=mini;
            
            newmousepos=(int)v;
          }else{
            v=newmousepos;
            v*=(maxi-mini);
            v/=getSize().width;
            v+=mini;
            newmousepos=(int)v;
          }
        }
      after=newmousepos;
        if(mode==8){
           // Mode 8 first removes the cursor's end insets, the margins with a cursor image and 10
           // pixels otherwise, and clamps to 0..size+1 before mapping to a value as modes 2 and 16
           // do.
           if(dir==1){
              if(usebitmap==1 && bitmapname_!=null && !bitmapname_.isEmpty()){
                 newmousepos=(newmousepos - tmargin)*getSize().height/(getSize().height-(bmargin+tmargin));
              }else{
                 if(newmousepos<10)newmousepos=10;
                 newmousepos=(newmousepos-10)*getSize().height/(getSize().height-20);
              }
              if(newmousepos<0)newmousepos=0;
              if(newmousepos>getSize().height+1)newmousepos=getSize().height+1;
           }else{
              if(usebitmap==1 && bitmapname_!=null && !bitmapname_.isEmpty()){
                 newmousepos=(newmousepos - lmargin)*getSize().width/(getSize().width-(lmargin+rmargin));
              }else{
                 if(newmousepos<10)newmousepos=10;
                 newmousepos=(newmousepos-10)*getSize().width/(getSize().width-20);
              }
              if(newmousepos<0)newmousepos=0;
              if(newmousepos>getSize().width+1)newmousepos=getSize().width+1;
           }
               
          if(dir==1){              
             v=getSize().height;
             v-=newmousepos;
             v*=(maxi-mini);
             v/=getSize().height;
             v+=mini;
            
             // Setting pos directly makes the slider follow the mouse before setpos reports the
             // value.
             pos=(int)v;
             newmousepos=pos;
          }else{
                v=newmousepos;
                v*=(maxi-mini);
                v/=getSize().width;
                v+=mini;
               
                pos=(int)v;
                newmousepos=pos;
          }
          
          repaint();
          
          freezenewpos=10;
        }
    }
    return true;
  }
  
}
