/*
 * Builds the viewer panel and runs it either standalone or inside an applet. The firing canvas
 * loads the first firing-time and connection files, and a parameter-trajectory canvas sits beside
 * it. Above them are three choices, whose listeners call back into this panel's canvas fields. The
 * files and cfiles arrays pair up by index with the state choice's items. setstate hands one pair
 * to the canvas, and stop shuts down the canvas's thread.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class FiringViewerMain extends Panel{
  /**
   * The grid is Nx by Ny, and each canvas is xs*Nx = 4*100 = 400 pixels on a side.
   */
  int Nx = 100;
  int Ny = 100;
  
  double dt;
  
  GraphCanvasFiring firingcanvas;
  ParamTrajCanvas ptcanvas;
  Choice EIchoice;
  Choice statechoice;
  Choice connchoice;
  Panel[] pnl;
  int pnlnum;

  /**
   * Index s selects files[s] and cfiles[s] together. These arrays and the statechoice items must
   * keep the same order and length.
   */
  static final String[] files = {
      "ft_periodic_0.3_ei.dat",
      "ft_periodic_0.6_ei.dat",
      "ft_chaotic_0.4_ei.dat",
      "ft_chaotic_0.7_ei.dat"     };
  static final String[] cfiles = {
      "connection0.3.dat",
      "connection0.6.dat",
      "connection0.4.dat",
      "connection0.7.dat"
  };
  
  public static void main(String[] args) {
    Component mainPanel = new FiringViewerMain();
    mainPanel.setPreferredSize(new Dimension(850, 450));
    JFrame frame = new JFrame("FiringViewer");
    frame.getContentPane().add(mainPanel);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	// Closing the window exits the JVM directly, without calling stop.
	System.exit(0);
      }
    });
    frame.pack();
    frame.setVisible(true);
  }
  
  public FiringViewerMain() {
    int xs = 4;
    int ys = 4;
    int leftmargin = 0;
    int rightmargin = 0;
    int xcol_f = 0xffff00;
    int xcol_b = 0x7777ff;
    dt = 0.5;
    
    firingcanvas = new GraphCanvasFiring( xs*Nx, ys*Ny, xs,
        1.0, Nx, 1.0, Ny, "Nx", "Ny", leftmargin, rightmargin, xcol_f, xcol_b, this );
    // Index 0 matches statechoice.select(0) below, so the first loaded data agrees with the shown
    // selection.
    firingcanvas.readFiringTimes(files[0]);
    firingcanvas.readConnections(cfiles[0]);

    int xcol_pe = 0xffff00;
    int xcol_pi = 0x00ccff;
    ptcanvas = new ParamTrajCanvas( xs*Nx, ys*Ny, xcol_pe, xcol_pi, this );
    
    EIchoice = new Choice();
    EIchoice.addItem("both");
    EIchoice.addItem("excitatory");
    EIchoice.addItem("inhibitory");
    EIchoice.addItem("off");
    // In AWT, select does not fire an item event, so initial selections only set what each choice
    // displays.
    EIchoice.select(0);
    EIchoice.addItemListener(new EIItemListener(this));
    
    statechoice = new Choice();
    statechoice.addItem("g=3.2, p=0.3 Async.");
    statechoice.addItem("g=3.2, p=0.6 Periodic Sync.");
    statechoice.addItem("g=3.3, p=0.4 Async.");
    statechoice.addItem("g=3.3, p=0.7 Chaotic Sync.");
    statechoice.select(0);
    statechoice.addItemListener(new StateItemListener(this));
    
    connchoice = new Choice();
    connchoice.addItem("draw connections : ON");
    connchoice.addItem("draw connections : OFF");
    connchoice.select(1);
    connchoice.addItemListener(new ConnItemListener(this));
    
    pnlnum = 2;
    pnl = new Panel[pnlnum];
    for( int i=0; i<pnlnum; i++ )
      pnl[i] = new Panel();
    // GridLayout(1,0) means one row with a column per added component: three controls across the
    // top, and two canvases side by side.
    pnl[0].setLayout(new GridLayout(1,0));
    pnl[0].add(EIchoice);
    pnl[0].add(connchoice);
    pnl[0].add(statechoice);
    pnl[1].setLayout(new GridLayout(1,0));
    pnl[1].add(firingcanvas);
    pnl[1].add(ptcanvas);
    
    this.setLayout(new BorderLayout());
    this.add("North",pnl[0]);
    this.add("Center",pnl[1]);
  }

  public void paint(Graphics g) {
  }
  
  /**
   * Calls the canvas's stop and then forcethreadkill, in that order.
   */
  public void stop() {
    firingcanvas.stop();
    firingcanvas.forcethreadkill();
  }

  /**
   * s comes from the state choice's index and must be 0 to 3. The pair is passed through
   * setnextfile and setnextcfile rather than read here.
   */
  public void setstate( int s ) {
    firingcanvas.setnextfile( files[s] );
    firingcanvas.setnextcfile( cfiles[s] );
  }
}
