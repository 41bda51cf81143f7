/*
 * Drives the viewer that FiringViewerMain.main builds through its real listeners, then reads back
 * its loaded data and pixel buffer. The @Before method finds the showing JFrame, takes the viewer
 * from its content pane, and waits until the firing canvas has an animation thread and ptcanvas no
 * longer reports isFirst. The @After method stops that thread and disposes the frame. Tests that
 * check exact colours first stop the thread and replace every spike time. They then set t and call
 * ModifyPix themselves, so the thread cannot change t or the pixels between steps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the viewer as FiringViewerMain.main builds it, on the display that Xvfb gives. */
public class FiringViewerMainTest {
  /**
   * These are opaque ARGB values, compared directly with entries of the canvas pixel array and
   * with the offscreen image.
   */
  static final int BLACK = 0xff000000, GREEN = 0xff00ff00, YELLOW = 0xffffff00, BLUE = 0xff7777ff;

  JFrame frame;
  FiringViewerMain app;

  @Before
  public void startViewer() throws Exception {
    FiringViewerMain.main(new String[0]);
    // If more than one JFrame is showing, the last one that getFrames returns is kept.
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && f instanceof JFrame)
        frame = (JFrame) f;
    app = (FiringViewerMain) frame.getContentPane().getComponent(0);
    waitFor(() -> app.firingcanvas.gcs_thread != null && !app.ptcanvas.isFirst);
  }

  @After
  public void closeViewer() throws Exception {
    // The helper joins the thread, so it has ended before the frame is disposed.
    stopAnimation();
    frame.dispose();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms for up to 200 tries, about 10 seconds. It then checks once more, so a
    // condition that never held fails with "timed out".
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue("timed out", condition.getAsBoolean());
  }

  void stopAnimation() throws InterruptedException {
    // The thread is captured before stop, so the join waits on the thread that was running,
    // whatever stop does to the field.
    Thread thread = app.firingcanvas.gcs_thread;
    app.stop();
    if (thread != null)
      thread.join(5000);
  }

  @Test
  public void setupRightAfterStopKeepsTheNewAnimationRunning() throws Exception {
    // setup comes straight after stop. Checking 300 ms later that the same thread is still current
    // and alive shows that the stopped animation does not end the new one.
    app.stop();
    app.firingcanvas.setup();
    Thread animation = app.firingcanvas.gcs_thread;
    Thread.sleep(300);
    assertSame(animation, app.firingcanvas.gcs_thread);
    assertTrue(animation.isAlive());
  }

  static void select(Choice choice, String item) {
    // Sends a SELECTED event straight to each registered listener, without changing the Choice's
    // own selection.
    for (ItemListener l : choice.getItemListeners())
      l.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  static int lines(String resource) throws Exception {
    // Counts the lines of a classpath resource; the tests compare this with the number of records
    // the viewer loaded from the same file.
    BufferedReader in = new BufferedReader(new InputStreamReader(
        FiringViewerMainTest.class.getResourceAsStream(resource)));
    int n = 0;
    while (in.readLine() != null)
      n++;
    return n;
  }

  /** Counts every stored time without moving the iterators that the animation thread uses. */
  int spikes() {
    int n = 0;
    for (int i = 0; i < app.firingcanvas.N; i++)
      for (FloatList l : new FloatList[] { app.firingcanvas.ft_e[i], app.firingcanvas.ft_i[i] })
        for (FloatNode node = l.pnode; node != null; node = node.next)
          n++;
    return n;
  }

  /** The colour of the top-left pixel of cell (x, y), y = 0 being the bottom row. */
  int cell(int x, int y) {
    GraphCanvasFiring c = app.firingcanvas;
    // Pixel rows run top to bottom, so cell row y starts at pixel row (Ny-1-y)*PixPerCell. For
    // example, with Ny=10 and PixPerCell=4, cell (2,0) is at index 36*xpix+8.
    return c.pix[(c.Ny - 1 - y) * c.PixPerCell * c.xpix + x * c.PixPerCell];
  }

  /** Stops the thread and leaves cell 0 firing E and I at t=5, cell 1 E only and cell 2 I only. */
  void fireAtFive() throws InterruptedException {
    stopAnimation();
    for (int i = 0; i < app.firingcanvas.N; i++) {
      app.firingcanvas.ft_e[i].clear();
      app.firingcanvas.ft_i[i].clear();
    }
    for (int id : new int[] { 0, 10000, 1, 10002 })
      app.firingcanvas.ft_add(id, 5.0f);
  }

  int[] colorsAt(double t) {
    // Sets t directly and redraws on this thread; this is only valid once the animation thread has
    // stopped.
    app.firingcanvas.t = t;
    app.firingcanvas.ModifyPix();
    return new int[] { cell(0, 0), cell(1, 0), cell(2, 0) };
  }

  @Test
  public void viewerAnimatesStateZeroAndDrawsItsRates() throws Exception {
    // Each line of state 0's file gives one stored time.
    assertEquals(lines(FiringViewerMain.files[0]), spikes());
    double t0 = app.firingcanvas.t;
    // A changed t and a positive j_readpos show that the thread is advancing both canvases.
    waitFor(() -> app.firingcanvas.t != t0 && app.ptcanvas.j_readpos > 0);
    int[] pix = app.firingcanvas.pix;
    // Uses the array captured above, and passes once any pixel is neither opaque black nor zero.
    waitFor(() -> {
      for (int p : pix)
        if (p != BLACK && p != 0) return true;
      return false;
    });
    assertEquals(lines(app.ptcanvas.jfiles[0]), app.ptcanvas.je_data.length);
  }

  @Test
  public void eiChoiceColoursAFiringCell() throws Exception {
    fireAtFive();
    assertArrayEquals(new int[] { GREEN, YELLOW, BLUE }, colorsAt(5));
    select(app.EIchoice, "excitatory");
    assertArrayEquals(new int[] { YELLOW, YELLOW, BLACK }, colorsAt(5));
    select(app.EIchoice, "inhibitory");
    assertArrayEquals(new int[] { BLUE, BLACK, BLUE }, colorsAt(5));
    select(app.EIchoice, "off");
    assertArrayEquals(new int[] { BLACK, BLACK, BLACK }, colorsAt(5));
    select(app.EIchoice, "both");
    assertArrayEquals(new int[] { GREEN, YELLOW, BLUE }, colorsAt(5));
  }

  @Test
  public void connectionChoiceDrawsAndHidesTheLines() throws Exception {
    GraphCanvasFiring c = app.firingcanvas;
    int k = 0;
    // Takes the first connection whose cell is not (50, 50). That cell's top-left pixel in the
    // offscreen image must be opaque red while lines are drawn, and not red once they are hidden.
    while (c.c_x[k] == 50 && c.c_y[k] == 50)
      k++;
    int x = c.c_x[k] * c.PixPerCell, y = c.c_y[k] * c.PixPerCell;
    BufferedImage shown = (BufferedImage) c.offimageALL;
    assertFalse(shown.getRGB(x, y) == 0xffff0000);
    select(app.connchoice, "draw connections : ON");
    // Polls rather than checking once, so the redraw has time to reach the image.
    waitFor(() -> shown.getRGB(x, y) == 0xffff0000);
    select(app.connchoice, "draw connections : OFF");
    waitFor(() -> shown.getRGB(x, y) != 0xffff0000);
  }

  @Test
  public void stateChoiceLoadsTheStatesFiles() throws Exception {
    select(app.statechoice, "g=3.3, p=0.7 Chaotic Sync.");
    // preset_selected changes at once, while the files are loaded later by the animation thread,
    // which assertLoaded waits for.
    assertEquals(3, app.ptcanvas.preset_selected);
    assertLoaded(3);
  }

  /** Waits for the animation thread to load state s, then checks its three files were read. */
  void assertLoaded(int s) throws Exception {
    // The three flags are clear only after the pending loads finish. The thread is then stopped so
    // the counts cannot change while they are read.
    waitFor(() -> !app.firingcanvas.shouldReadFile && !app.firingcanvas.shouldReadCFile
        && !app.ptcanvas.shouldPrepareJData);
    stopAnimation();
    assertEquals(lines(FiringViewerMain.files[s]), spikes());
    // The connection file and the rate file each give one record per line, counted by c_x and
    // je_data.
    assertEquals(lines(FiringViewerMain.cfiles[s]), app.firingcanvas.c_x.length);
    assertEquals(lines(app.ptcanvas.jfiles[s]), app.ptcanvas.je_data.length);
  }

  void click(int x, int y) {
    // Only mouseReleased is called, with a single click at (x, y) in ptcanvas pixels.
    app.ptcanvas.mouseReleased(new MouseEvent(app.ptcanvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
  }

  @Test
  public void clickInTheParameterPlanePicksTheQuadrantsPreset() throws Exception {
    ParamTrajCanvas p = app.ptcanvas;
    // g2i and p2i turn g and p into pixel coordinates. A click on the preset already shown and a
    // click left of the axis must both leave nextfile null and the choice at index 0.
    click(p.g2i(3.0), p.p2i(0.2)); // lower left: the preset already shown
    click(5, p.p2i(0.8)); // left of the plane's axis
    assertNull(app.firingcanvas.nextfile);
    assertEquals(0, app.statechoice.getSelectedIndex());

    // g=3.6, p=0.8 lies in the upper-right quadrant, which selects index 3, the choice labelled
    // "g=3.3, p=0.7 Chaotic Sync.".
    click(p.g2i(3.6), p.p2i(0.8));
    assertEquals(3, app.statechoice.getSelectedIndex());
    assertEquals(3, p.preset_selected);
    assertLoaded(3);
  }

  @Test
  public void aCellLightsOnlyWhileATimeIsInTAndTPlusOne() throws Exception {
    fireAtFive();
    // The time 5 shows at t=4.5 and t=5 but not at t=4, so a time is drawn while t <= time < t+1.
    assertEquals(BLACK, colorsAt(4.0)[1]);
    assertEquals(YELLOW, colorsAt(4.5)[1]);
    assertEquals(YELLOW, colorsAt(5.0)[1]);
  }

  @Test
  public void playbackLoopsToOneWhenEveryTimeIsPast() throws Exception {
    fireAtFive();
    // At t=5.5 every stored time is past, so ModifyPix sets t back to 1. Setting t=4.5 afterwards
    // lights the cell again, so the lists can be walked again after the loop.
    assertEquals(YELLOW, colorsAt(5.0)[1]);
    assertEquals(BLACK, colorsAt(5.5)[1]);
    assertEquals(1.0, app.firingcanvas.t, 0);
    assertEquals(YELLOW, colorsAt(4.5)[1]);
  }
}
