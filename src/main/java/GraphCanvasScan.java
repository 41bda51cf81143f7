import java.awt.Graphics;

public class GraphCanvasScan extends GraphCanvas implements Runnable	{

	volatile Thread gcs_thread; 
	boolean threadActive = false;
	volatile boolean shouldStop = false;

	Graphics gall;
	Graphics gthis;

	public GraphCanvasScan(int _x, int _y, double _xmin, double _xmax, double _ymin, double _ymax, String _xlabel, String _ylabel, int _leftmargin, int _rightmargin) {
		super(_x, _y, _xmin, _xmax, _ymin, _ymax, _xlabel, _ylabel, _leftmargin, _rightmargin);
		threadActive = false;
		shouldStop = false;
	}

	public synchronized void setup() {
		super.setup();		

		gall = offimageALL.getGraphics();
		gthis = this.getGraphics();

		gcs_thread = null;
		// The graphics contexts are fetched before the thread starts because run draws with them
		// immediately.
		gcs_thread = new Thread(this);
		// A stop asked of an earlier thread is not one for this thread; that thread ends on the new
		// reference instead.
		shouldStop = false;
		threadActive = true;
		gcs_thread.start();
	}	

	public void pixeldraw() {
		super.pixeldraw();		
		// newPixels in run only repaints once the source is animated.
		source.setAnimated(true);
	}

	public void run() {
		Thread current = Thread.currentThread();
		do {
			ModifyPix();
			// The 30 ms pause caps the loop at about 33 frames per second.
			try { gcs_thread.sleep(30); } catch (InterruptedException ce) { ; }
			source.newPixels(0, 0, xpix, ypix);
			gall.drawImage(piximage, yaxispos, 0, this);
			gthis.drawImage(offimageALL, 0, 0, this);
		}
		while (!shouldStop && gcs_thread == current);	
		endRun(current);
	}

	/**
	 * Called as the loop of run ends. The state is cleared so that a later setup can restart the
	 * loop, unless a later setup has already started the next thread.
	 */
	synchronized void endRun(Thread current) {
		if (gcs_thread == current || gcs_thread == null) {
			shouldStop = false;
			threadActive = false;
			gcs_thread = null;
			gall.dispose();
			gthis.dispose();
		}
	}

	public void stop() {
		// This only requests the stop; the loop finishes its current frame first.
		shouldStop = true;
		threadActive = false;
	}

	// modify here
	public void ModifyPix () { }

}
