/*
 * Draws a four-part display on one AWT canvas: a plot of g against p read from a resource, a
 * trajectory plot of excitatory against inhibitory output, and two scrolling strip charts of each
 * output over time. Each area has its own off-screen image, which paint creates on its first call.
 * Later drawing goes into those images and is copied piece by piece to the screen through a
 * Graphics taken from the canvas. Playback advances each time drawJData is called. A preset
 * change, from a mouse click or from the preset Choice, sets a flag so the next drawJData reloads
 * the matching data file. One preset index is shared by the parameter marker, the data file choice
 * and the quadrant test in mouseReleased.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * ParamTrajCanvas.java
 *
 * パラメータ空間、データ出力画面、及び各位相の軌道を表示するCanvasクラス
 */
public class ParamTrajCanvas extends Canvas implements MouseListener {

  /**
   * Owning application; it supplies the playback step dt, the preset Choice and setstate, which
   * are used when data is loaded or a preset is clicked.
   */
  FiringViewerMain app;

  // イメージ用変数
  Graphics gparam, gj, gje, gji;
  /**
   * Graphics of the canvas itself, taken once in the first paint and used for drawing outside
   * paint; it stays null until paint has run.
   */
  Graphics gthis;
  /**
   * Off-screen buffers for the parameter plot, the trajectory plot and the two strip charts; paint
   * restores the screen by copying them.
   */
  Image param_image, j_image, je_image, ji_image;

  // この画面（メインビューポート）の大きさ
  int mywidth, myheight;

  // 実行中の判定に利用
  public boolean isFirst = true;
  public boolean shouldStop = false;
  /**
   * Set by a preset change; drawJData checks and clears it, then reloads the data instead of
   * drawing that step.
   */
  public boolean shouldPrepareJData = false;

  // 励起性・抑制性出力データの色
  Color jeCol, jiCol, jeCol_bg, jiCol_bg; 

  // j_eとj_iの上下限値
  public static double jemin = 0.0;
  /**
   * Value ranges that je2i, ji2i, je2i_2 and ji2i_2 map onto the axes; values outside them fall
   * outside their drawing area.
   */
  public static double jemax = 0.3;
  public static double jimin = 0.0;
  public static double jimax = 0.7;

  // 色情報
  int color0, color1, color0r, color0g, color0b, color1r, color1g, color1b;

  // パラメータ空間、軌道、j_eとj_iの描画領域のサイズ
  int xsize, ysize, xsize2, ysize2, pointsize = 5;

  /**
   * yaxispos is the x of the vertical axis line and xaxispos the gap between the horizontal axis
   * and the bottom edge; strip-chart data columns start just right of yaxispos.
   */
  private static final int xaxispos = 15, yaxispos = 22;

  // ｇとpの取りうる値の範囲
  private static final double gmin = 2.4, gmax = 4.0, pmin = 0.0, pmax = 1.0;

  // 実行パターン
  double[] g_preset = { 3.2, 3.2, 3.3, 3.3 };
  /**
   * Paired by index with g_preset; the same index picks the entry of jfiles, and indices 0 and 2
   * are drawn red, 1 and 3 blue.
   */
  double[] p_preset = { 0.3, 0.6, 0.4, 0.7 };
  int preset_selected = 0;

  // 出力データのファイル名
  String[] jfiles = { "rate_periodic_0.3_ei.dat", "rate_periodic_0.6_ei.dat",
      "rate_chaotic_0.4_ei.dat", "rate_chaotic_0.7_ei.dat" };

  // 出力データ
  double[] je_data = null, ji_data = null;
  /**
   * j_readpos is the sample index the next step reaches, j_write_num the samples consumed per
   * drawJData call, and jei_writepos the strip-chart column written next.
   */
  int j_readpos, j_write_num, jei_writepos;

  public ParamTrajCanvas(int panelwidth, int panelheight, int eColor, int iColor,
      FiringViewerMain _app) {

    app = _app;

    setBackground(Color.white);

    // The parameter and trajectory plots are squares half the panel wide, side by side; each strip
    // chart spans the full width and a quarter of the height.
    xsize = panelwidth / 2;
    ysize = xsize;
    xsize2 = panelwidth;
    ysize2 = panelheight / 4;

    color0 = 0xffff0000;
    color1 = 0xffffff00;

    // Both endpoint colours are split into channels once, so l2col can blend between red (color0)
    // and yellow (color1).
    color0r = (color0 & 0x00ff0000) >> 16;
    color0g = (color0 & 0x0000ff00) >> 8;
    color0b = (color0 & 0x000000ff);
    color1r = (color1 & 0x00ff0000) >> 16;
    color1g = (color1 & 0x0000ff00) >> 8;
    color1b = (color1 & 0x000000ff);

    addMouseListener(this);

    jeCol = new Color(0xff000000 | eColor);
    jiCol = new Color(0xff000000 | iColor);

    jeCol_bg = new Color(0xff555555);
    jiCol_bg = new Color(0xff555555);

    drawnFigures = false;
  }

  public void paint(Graphics g) {
    // createImage needs a displayable component, so the buffers and their contents are built on
    // the first paint rather than in the constructor.
    if (isFirst) {
      param_image = createImage(xsize, ysize);
      j_image = createImage(xsize, ysize);
      je_image = createImage(xsize2, ysize2);
      ji_image = createImage(xsize2, ysize2);

      gthis = getGraphics();
      gparam = param_image.getGraphics();
      gj = j_image.getGraphics();
      gje = je_image.getGraphics();
      gji = ji_image.getGraphics();

      prepareParameters();
      prepareJData();
      clearField();
      isFirst = false;
    }
    // The preset marker is not kept in param_image, so it is drawn onto the screen again after the
    // image copy.
    g.drawImage(param_image, 0, 0, this);

    drawParamPoint();

    g.drawImage(j_image, xsize, 0, this);
    g.drawImage(je_image, 0, ysize, this);
    g.drawImage(ji_image, 0, ysize + ysize2 + 1, this);
    g.setColor(Color.black);
    // One-pixel separator between the two strip charts, which is why ji_image sits one row lower.
    g.drawLine(0, ysize + ysize2, 2 * xsize - 1, ysize + ysize2);
  }

  public void prepareParameters() {
    String filename = "g-p.dat";
    gparam.setColor(Color.white);
    gparam.fillRect(0, 0, xsize, ysize);
    // Each line holds g and p separated by whitespace; the points are drawn as dots and joined in
    // file order.
    InputStream is = getClass().getResourceAsStream(filename);
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader dis = new BufferedReader(isr);
    String dataline;

    gparam.setColor(Color.black);
    gparam.drawLine(yaxispos, 0, yaxispos, ysize - 1);
    gparam.drawLine(0, ysize - xaxispos, xsize - 1, ysize - xaxispos);
    gparam.drawString("g", (xsize - yaxispos) / 2 + yaxispos, ysize - 3);
    gparam.drawString(Double.toString(gmin), yaxispos + 1, ysize - 1);
    gparam.drawString(Double.toString(gmax), xsize - yaxispos + 2, ysize - 1);
    gparam.drawString("p", 1, (ysize - xaxispos) / 2);
    gparam.drawString(Double.toString(pmax), 1, 15);
    gparam.drawString(Double.toString(pmin), 1, ysize - xaxispos - 1);

    gparam.setColor(Color.red);
    gparam.drawString("async.", xsize - 35, ysize - xaxispos - 3);
    gparam.setColor(Color.blue);
    gparam.drawString("sync.", yaxispos + 2, 15);

    double x0 = 0.0, y0 = 0.0, x = 0.0, y = 0.0;
    int _x0 = 0, _y0 = 0, _x = 0, _y = 0;

    try {
      // The first line only seeds the previous point, so the loop can draw every later segment
      // from the point before it.
      String buf = dis.readLine();
      StringTokenizer st = new StringTokenizer(buf);
      String str_x0 = st.nextToken();
      String str_y0 = st.nextToken();

      x0 = Double.valueOf(str_x0).doubleValue();
      y0 = Double.valueOf(str_y0).doubleValue();
      _x0 = g2i(x0);
      _y0 = p2i(y0);

      gparam.setColor(Color.black);
      gparam.fillOval(_x0 - pointsize / 2, _y0 - pointsize / 2, pointsize,
          pointsize);

      while ((dataline = dis.readLine()) != null) {
        st = new StringTokenizer(dataline);
        String str_x = st.nextToken();
        String str_y = st.nextToken();
        x = Double.valueOf(str_x).doubleValue();
        y = Double.valueOf(str_y).doubleValue();
        _x = g2i(x);
        _y = p2i(y);
        gparam.drawLine(_x, _y, _x0, _y0);
        gparam.fillOval(_x - pointsize / 2, _y - pointsize / 2, pointsize,
            pointsize);

        x0 = x;
        y0 = y;
        _x0 = _x;
        _y0 = _y;
      }
      dis.close();
    } catch (IOException e) {
      System.out.println("could not read");
    }

    // Pushes the finished plots to the screen and places the preset marker again, because the full
    // image copy covers it.
    gthis.drawImage(param_image, 0, 0, this);
    gthis.drawImage(je_image, 0, ysize, this);
    gthis.drawImage(ji_image, 0, ysize + ysize2 + 1, this);
    gthis.setColor(Color.black);
    gthis.drawLine(0, ysize + ysize2, 2 * xsize - 1, ysize + ysize2);

    eraseParamPoint();
    drawParamPoint();
  }

  public void eraseParamPoint() {
    // Copies back the square of param_image around the current preset's dot, one pixel wider than
    // the dot on each side (with pointsize 5, from 3 pixels before to 3 after the centre). It
    // reads preset_selected, so it must run before setstate changes it.
    gthis.drawImage(param_image, g2i(g_preset[preset_selected]) - pointsize / 2
        - 1, p2i(p_preset[preset_selected]) - pointsize / 2 - 1, g2i(g_preset[
        preset_selected])
        + pointsize / 2 + 1, p2i(p_preset[preset_selected]) + pointsize / 2 + 1,
        g2i(g_preset[preset_selected]) - pointsize / 2 - 1, p2i(p_preset[preset_selected])
            - pointsize / 2 - 1, g2i(g_preset[preset_selected]) + pointsize / 2
            + 1, p2i(p_preset[preset_selected]) + pointsize / 2 + 1, this);
  }

  public void drawParamPoint() {
    // Red for the two asynchronous presets and blue for the synchronous ones, matching the labels
    // in the parameter plot.
    if (preset_selected == 0 || preset_selected == 2)
      gthis.setColor(Color.red);
    else
      gthis.setColor(Color.blue);

    gthis.fillOval(g2i(g_preset[preset_selected]) - pointsize / 2, p2i(p_preset[preset_selected])
        - pointsize / 2, pointsize, pointsize);
  }

  public void prepareJData() {
    // The file is read twice: first to count its lines so the arrays fit exactly, then to parse
    // each line into time, excitatory and inhibitory values.
    String filename = jfiles[preset_selected];
    InputStream is = getClass().getResourceAsStream(filename);
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader dis = new BufferedReader(isr);

    String dataline;
    int length = 0;
    try {
      while ((dataline = dis.readLine()) != null)
        length++;
      dis.close();
    } catch (IOException e) {
      System.out.println("could not count line numbers");
    }

    je_data = null;
    ji_data = null;
    je_data = new double[length];
    ji_data = new double[length];

    is = getClass().getResourceAsStream(filename);
    isr = new InputStreamReader(is);
    dis = new BufferedReader(isr);
    double dt = 0.1;
    int i = 0;
    try {
      while ((dataline = dis.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(dataline);
        // Only the first two time stamps are used, giving dt = t1 - t0, the file's sample step;
        // later time columns are skipped.
        if (i == 0)
          dt = -Double.valueOf(st.nextToken());
        else if (i == 1)
          dt += Double.valueOf(st.nextToken());
        else
          st.nextToken();
        je_data[i] = Double.valueOf(st.nextToken());
        ji_data[i] = Double.valueOf(st.nextToken());
        i++;
      }
      dis.close();
    } catch (IOException e) {
      System.out.println("could not read");
    }

    // Samples advanced per call, rounded to the nearest: an app step of 0.5 over a file step of
    // 0.1 gives (int)(5.0 + 0.5) = 5.
    j_write_num = (int) (app.dt / dt + 0.5);

    // Clears the trajectory plot to black and redraws both strip charts with only background, axis
    // and labels, so new data starts on empty charts.
    gj.setColor(Color.black);
    gj.fillRect(0, 0, xsize, ysize);

    gthis.drawImage(j_image, xsize, 0, this);

    gje.setColor(jeCol_bg);
    gje.fillRect(yaxispos + 1, 0, xsize2 - yaxispos - 1, ysize2);
    gje.setColor(Color.black);
    gje.drawLine(yaxispos, 0, yaxispos, ysize2);
    gje.drawString("E", 1, ysize2 / 2 + 7);
    gje.drawString(Double.toString(jemax), 1, 15);
    gje.drawString(Double.toString(jemin), 1, ysize2 - 1);

    gji.setColor(jiCol_bg);
    gji.fillRect(yaxispos + 1, 0, xsize2 - yaxispos - 1, ysize2);
    gji.setColor(Color.black);
    gji.drawLine(yaxispos, 0, yaxispos, ysize2);
    gji.drawString("I", 1, ysize2 / 2 + 7);
    gji.drawString(Double.toString(jimax), 1, 15);
    gji.drawString(Double.toString(jimin), 1, ysize2 - 1);

    gthis.drawImage(je_image, 0, ysize, this);
    gthis.drawImage(ji_image, 0, ysize + ysize2 + 1, this);
    gthis.setColor(Color.black);
    gthis.drawLine(0, ysize + ysize2, 2 * xsize - 1, ysize + ysize2);

    // j_readpos 0 sends the next drawJData into its start branch, and the chart cursor returns to
    // the first column right of the axis.
    j_readpos = 0;
    jei_writepos = yaxispos + 1;
  }

  public void drawJData() {
    // While the buffers or data are missing, the counters still advance but nothing is drawn.
    if (isFirst || je_data == null || ji_data == null) {
      j_readpos += j_write_num;
      jei_writepos++;
      return;
    }
    // Start branch: moving j_readpos to j_write_num keeps every index j_readpos - i in the loop at
    // zero or above. Once j_readpos reaches the array length, later calls draw nothing.
    if (j_readpos == 0) {
      j_readpos = j_write_num;

      gje.setColor(jeCol_bg);
      gje.drawLine(jei_writepos, 0, jei_writepos, ysize2);

      gji.setColor(jiCol_bg);
      gji.drawLine(jei_writepos, 0, jei_writepos, ysize2);

      jei_writepos++;
      return;
    } else if (j_readpos >= je_data.length)
      return;

    // Wraps the cursor back to the first data column after the right edge.
    if (jei_writepos >= xsize2)
      jei_writepos = yaxispos + 1;

    // A preset change takes effect here, on the next drawing step, and that step draws nothing.
    if (shouldPrepareJData) {
      shouldPrepareJData = false;
      prepareJData();
      return;
    }

    // Min bounds start at the largest and max bounds at the smallest coordinate, so the loop
    // narrows them to the box around the new segments.
    int x = xsize, y = ysize, ex = 0, ey = 0;
    double vnorm = 0.0;
    // Draws the j_write_num segments from sample j_readpos - j_write_num up to j_readpos. vnorm
    // sums their lengths in data units, so the colour moves from yellow toward red the farther the
    // trajectory travels within one call.
    for (int i = j_write_num; i > 0; i--) {
      int je_prev = je2i(je_data[j_readpos - i]);
      int ji_prev = ji2i(ji_data[j_readpos - i]);
      int je = je2i(je_data[j_readpos - i + 1]);
      int ji = ji2i(ji_data[j_readpos - i + 1]);

      vnorm += Math.sqrt((je_data[j_readpos - i] - je_data[j_readpos - i + 1])
          * (je_data[j_readpos - i] - je_data[j_readpos - i + 1])
          + (ji_data[j_readpos - i] - ji_data[j_readpos - i + 1])
          * (ji_data[j_readpos - i] - ji_data[j_readpos - i + 1]));

      if (je_prev < x)
        x = je_prev;
      if (je < x)
        x = je;
      if (je_prev > ex)
        ex = je_prev;
      if (je > ex)
        ex = je;

      if (ji_prev < y)
        y = ji_prev;
      if (ji < y)
        y = ji;
      if (ji_prev > ey)
        ey = ji_prev;
      if (ji > ey)
        ey = ji;

      gj.setColor(new Color(l2col(vnorm)));

      gj.drawLine(je_prev, ji_prev, je, ji);
    }
    // Copies only the touched box, widened by one pixel, to the trajectory area at x offset xsize.
    gthis.drawImage(j_image, x + xsize - 1, y - 1, ex + xsize + 1, ey + 1,
        x - 1, y - 1, ex + 1, ey + 1, this);

    // A segment needs a previous column. Right after a wrap the cursor is in the first column,
    // next to the axis, so that column is only cleared.
    if (jei_writepos > yaxispos + 1) {
      int je_prev, je_next;
      je_prev = je2i_2(je_data[j_readpos - j_write_num]);
      je_next = je2i_2(je_data[j_readpos]);
      gje.setColor(jeCol_bg);
      gje.drawLine(jei_writepos, 0, jei_writepos, ysize2);
      gje.setColor(jeCol);
      // Joins the value at the start of this step, in the previous column, to the value at its
      // end, in the current column.
      gje.drawLine(jei_writepos - 1, je_prev, jei_writepos, je_next);
      // A white column just ahead marks the write position; the next call clears it to background.
      if (jei_writepos < xsize2 - 1) {
        gje.setColor(Color.white);
        gje.drawLine(jei_writepos + 1, 0, jei_writepos + 1, ysize2);
      }

      int ji_prev, ji_next;
      ji_prev = ji2i_2(ji_data[j_readpos - j_write_num]);
      ji_next = ji2i_2(ji_data[j_readpos]);
      gji.setColor(jiCol_bg);
      gji.drawLine(jei_writepos, 0, jei_writepos, ysize2);
      gji.setColor(jiCol);
      gji.drawLine(jei_writepos - 1, ji_prev, jei_writepos, ji_next);
      if (jei_writepos < xsize2 - 1) {
        gji.setColor(Color.white);
        gji.drawLine(jei_writepos + 1, 0, jei_writepos + 1, ysize2);
      }
    } else {
      gje.setColor(jeCol_bg);
      gje.drawLine(jei_writepos, 0, jei_writepos, ysize2);
      gji.setColor(jiCol_bg);
      gji.drawLine(jei_writepos, 0, jei_writepos, ysize2);
    }
    // Refreshes only the columns within two pixels of the cursor, clamped to the chart area, which
    // covers the new segment and the white marker.
    int ox = Math.max(yaxispos + 1, jei_writepos - 2);
    int ox2 = Math.min(xsize2 - 1, jei_writepos + 2);
    gthis.drawImage(je_image, ox, ysize, ox2, ysize + ysize2, ox, 0, ox2,
        ysize2, this);
    gthis.drawImage(ji_image, ox, ysize + ysize2 + 1, ox2, ysize + 2 * ysize2
        + 1, ox, 0, ox2, ysize2, this);

    j_readpos += j_write_num;
    jei_writepos++;
  }

  public void resetreadpos() {
    // Makes the next drawJData take its start branch, so playback replays from the first sample
    // without reloading the file.
    j_readpos = 0;
  }

  public void clearField() {
  }

  /**
   * Overridden so repaints skip AWT's default background clear and only copy the buffers.
   */
  public void update(Graphics g) {
    paint(g);
  }

  boolean drawnFigures;

  public int l2col(double l) {
    double dlmax = 0.1, dlmin = 0.0;

    // Maps path length l in [0, 0.1] to a blend weight from 255 down to 0, clamped: l = 0.05 gives
    // 255 - 127 = 128, so the colour is (255, 128, 0), between yellow at 0 and red at 0.1 or more.
    int colorcoef = 255 - (int) (255.0 * (l - dlmin) / (dlmax - dlmin));
    if (colorcoef > 255)
      colorcoef = 255;
    if (colorcoef < 0)
      colorcoef = 0;

    // Shift binds more loosely than +, so each channel is blended before it is shifted into place.
    return 0xff000000 | ((color1r - color0r) * colorcoef / 255 + color0r << 16)
        | ((color1g - color0g) * colorcoef / 255 + color0g << 8)
        | ((color1b - color0b) * colorcoef / 255 + color0b);
  }

  public int g2i(double g) {
    // Maps gmin to the axis at yaxispos and gmax to xsize: with xsize 200, g = 3.2 gives (178 /
    // 1.6) * 0.8 = 89, plus 22 = 111.
    return (int) ((xsize - yaxispos) / (gmax - gmin) * (g - gmin))
        + yaxispos;
  }

  /**
   * Maps pmax to y = 0 and pmin to y = ysize - xaxispos, the x-axis line. For example, ysize 200
   * and p = 0.3 give 129.
   */
  public int p2i(double p) {
    return (int) ((-ysize + xaxispos) / (pmax - pmin) * (p - pmax));
  }

  public int je2i(double je) {
    // Trajectory x: jemin at the left edge, jemax at xsize.
    return (int) (xsize / (jemax - jemin) * (je - jemin));
  }

  public int ji2i(double ji) {
    // Trajectory y, flipped so jimax is the top row and jimin is at ysize.
    return (int) (-ysize / (jimax - jimin) * (ji - jimax));
  }

  public int je2i_2(double je) {
    // Strip-chart row: jemax at row 0, jemin at ysize2.
    return (int) (-ysize2 / (jemax - jemin) * (je - jemax));
  }

  public int ji2i_2(double ji) {
    // Same flipped mapping as je2i_2, using the inhibitory range.
    return (int) (-ysize2 / (jimax - jimin) * (ji - jimax));
  }

  public void setstate(int istate) {
    // Changes only the index; callers erase the old marker before this call and draw the new one
    // after it.
    preset_selected = istate;
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  /**
   * Splits the plot into quadrants at g = 3.25, midway between the preset g values, and at p =
   * 0.5. A smaller screen y means a larger p, so the top-left quadrant picks preset 1 (g 3.2, p
   * 0.6).
   */
  public void mouseReleased(MouseEvent e) {
    int newstate = -1;

    if (inArea(e.getX(), e.getY())) {
      int center = g2i(3.25);
      int mid = p2i(0.5);
      boolean changed_state = false;
      if (e.getX() < center && e.getY() < mid) {
        newstate = 1;
        if (preset_selected != newstate)
          changed_state = true;
      } else if (e.getX() >= center && e.getY() < mid) {
        newstate = 3;
        if (preset_selected != newstate)
          changed_state = true;
      } else if (e.getX() < center && e.getY() >= mid) {
        newstate = 0;
        if (preset_selected != newstate)
          changed_state = true;
      } else {
        newstate = 2;
        if (preset_selected != newstate)
          changed_state = true;
      }
      // The marker is erased before the index moves, then the app's Choice and state are synced
      // and the reload is flagged.
      if (changed_state) {
        eraseParamPoint();
        setstate(newstate);
        drawParamPoint();
        app.statechoice.select(newstate);
        app.setstate(newstate);
        shouldPrepareJData = true;
      }
    }
  }

  boolean inArea(int x, int y) {
    // True only strictly inside the parameter plot's axes, which leaves out the axis lines and
    // label margins.
    if (x > yaxispos && x < xsize && y > 0 && y < ysize - xaxispos)
      return true;
    else
      return false;
  }

  public void setPrepareJData() {
    shouldPrepareJData = true;
  }
}
