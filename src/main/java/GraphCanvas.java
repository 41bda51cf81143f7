import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * A canvas whose plot area, right of the left margin, is a buffer of pixels. The whole canvas is
 * kept in offimageALL, and the pixel image is drawn into it at x = yaxispos.
 */
public class GraphCanvas extends Canvas {

	Image offimageALL;
	Image piximage;
	MemoryImageSource source;
	int[] pix;
	int xpix, ypix;
	int yaxispos;

	boolean isFirst = true;

	public GraphCanvas(int _x, int _y, double _xmin, double _xmax, double _ymin, double _ymax, String _xlabel, String _ylabel, int _leftmargin, int _rightmargin) {
		setSize(_x, _y);
		yaxispos = _leftmargin;
		xpix = _x - _leftmargin - _rightmargin;
		ypix = _y;
	}

	/**
	 * The images can only be created once the canvas is displayable, so paint calls this first.
	 */
	public void setup() {
		offimageALL = createImage(getWidth(), getHeight());
		pixeldraw();
		piximage = createImage(source);
	}

	public void pixeldraw() {
		pix = new int[xpix * ypix];
		source = new MemoryImageSource(xpix, ypix, pix, 0, xpix);
	}

	public void pixdrawDot(int x, int y, int color) {
		pix[y * xpix + x] = color;
	}

	public void paint(Graphics g) {
		if (isFirst) {
			isFirst = false;
			setup();
		}
		g.drawImage(offimageALL, 0, 0, this);
	}

	/**
	 * Calls paint directly so Component.update does not clear the background first: each new frame
	 * of the animated piximage asks for a repaint.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
