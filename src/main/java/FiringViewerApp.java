import javax.swing.JApplet;

public class FiringViewerApp extends JApplet {
   FiringViewerMain viewer;
   
   /**
    * Shows the same panel that main() puts in a JFrame.
    */
   public void init() {
     viewer = new FiringViewerMain();
     getContentPane().add(viewer);
   }

   /**
    * Called by the host when the applet stops: ends the animation thread.
    */
   public void stop() {
     viewer.stop();
   }
}
