/*
 * Checks that the applet, after init inside a visible frame, holds the viewer as the first
 * component of its content pane, and that stop lets the viewer's animation thread end. The frame
 * is disposed in finally, so a failed check still closes the window.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.swing.JFrame;

import org.junit.Test;

public class FiringViewerAppTest {

  @Test
  public void initShowsTheViewerAndStopEndsItsAnimation() throws Exception {
    FiringViewerApp applet = new FiringViewerApp();
    // The applet host's window, at the size the JNLP file gives.
    JFrame host = new JFrame();
    host.getContentPane().add(applet);
    applet.init();
    host.setSize(850, 450);
    host.setVisible(true);
    try {
      assertSame(applet.viewer, applet.getContentPane().getComponent(0));
      // The field may not be set yet when setVisible returns, so it is polled with the shared
      // helper before the thread is captured.
      FiringViewerMainTest.waitFor(() -> applet.viewer.firingcanvas.gcs_thread != null);
      Thread animation = applet.viewer.firingcanvas.gcs_thread;
      applet.stop();
      animation.join(5000);
      assertFalse(animation.isAlive());
    } finally {
      host.dispose();
    }
  }
}
