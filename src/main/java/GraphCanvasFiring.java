/*
 * Animates a grid of neurons from recorded spike times, each neuron drawn as a square of
 * PixPerCell pixels, on the scan thread started by the parent's setup. Each frame, run calls
 * ModifyPix, which lights every cell that has a firing time in the window [t, t+bin), then
 * advances the clock t by dt. When exist() is false for every scanned list, playback restarts at
 * t=1. setnextfile and setnextcfile only store a name and raise a flag; the animation thread does
 * the clearing and reading at the end of a frame.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class GraphCanvasFiring extends GraphCanvasScan {
	
	FiringViewerMain app;
	
	/**
	 * Grid size in cells; N is the neuron count of one population, and ft_add sends ids from N
	 * upward to the inhibitory lists.
	 */
	int Nx, Ny, N;
	int PixPerCell;
	
	/**
	 * Playback clock in the file's time units; ModifyPix adds dt once per frame.
	 */
	double t, dt;
	
	/**
	 * Window width: with t=5 and bin=1, a spike at 5.4 lights its cell but one at 6.0 does not
	 * yet.
	 */
	double bin;
	
	/**
	 * One list of firing times per cell, indexed y*Nx+x.
	 */
	FloatList[] ft_e, ft_i;
	
	int fgcolor, bgcolor;
	
	/**
	 * In single-population view, 0 shows ft_e and any other value shows ft_i.
	 */
	int view_module;
	
	boolean shouldReadFile;
	String nextfile;
	
	boolean DrawBoth, DrawFiring;
	
	int ensembleID;
	
	boolean shouldReadCFile;
	String nextcfile;
	
	boolean drawConnections = false;
	/**
	 * Target cells of the connection overlay, in cell units, loaded by readConnections.
	 */
	int[] c_x = null;
	int[] c_y = null;
	
	public GraphCanvasFiring(int x, int y, int ppc, double _xmin, double _xmax, double _ymin, double _ymax, String _xlabel, String _ylabel, 
							 int _leftmargin, int _rightmargin, int _fgcolor, int _bgcolor, FiringViewerMain _app) {
		super(x, y, _xmin, _xmax, _ymin, _ymax, _xlabel, _ylabel, _leftmargin, _rightmargin);
		
		app = _app;
		// Integer division drops leftover pixels: x=205 and ppc=4 give Nx=51.
		Nx = x / ppc;
		Ny = y / ppc;
		N = Nx*Ny;
		ft_e = new FloatList[N];
		ft_i = new FloatList[N];
		for (int i = 0; i < N; i++)
		{
			ft_e[i] = new FloatList();
			ft_i[i] = new FloatList();
		}		
		PixPerCell = ppc;
		// The OR forces the alpha byte to opaque, so callers pass plain RGB.
		fgcolor = 0xff000000 | _fgcolor;
		bgcolor = 0xff000000 | _bgcolor;
		
		t = 1;
		dt = app.dt;
		bin = 1;
		
		view_module = 0;
		
		shouldReadFile = false;
		shouldReadCFile = false;
		
		DrawBoth = true;
		DrawFiring = true;
		
		ensembleID = 0;
	}
	
	public void run() {
		Thread current = Thread.currentThread();
		do {
			ModifyPix();
			try { gcs_thread.sleep(30); } catch (InterruptedException ce) { ; }
			source.newPixels(0, 0, xpix, ypix);
			gall.drawImage(piximage, yaxispos, 0, this);
			
			if (drawConnections)
			{
				gall.setColor(Color.red);
				// Each line runs from the fixed cell (50,50) to one target. Unlike the cells,
				// these y values are not flipped.
				for (int i = 0; i < c_x.length; i++)
					gall.drawLine(yaxispos+50*PixPerCell, 50*PixPerCell, yaxispos+c_x[i]*PixPerCell, c_y[i]*PixPerCell);
			}			
			gthis.drawImage(offimageALL, 0, 0, this);
		}
		while (!shouldStop && gcs_thread == current);	
		endRun(current);
	}
	
	public void ModifyPix() {
		int i, x, y, px, py;
		int eFiring, excFiring, inhFiring;
		FloatList[] ft;
		
		if (view_module == 0) ft = ft_e;
		else ft = ft_i;
		
		for (x = 0; x < Nx; x++) 
			for (y = 0; y < Ny; y++ ) 
			{
				i = y*Nx+x;				

				eFiring = 0;
				excFiring = 0;
				inhFiring = 0;
				
				if (!DrawBoth) // either E-only or I-only
				{
					// Walks from the last node with iterate_prev past times below t and stops at
					// the first time at or above t. Inside the window it marks firing; otherwise
					// it calls setlnodeHere and the cell stays dark.
					ft[i].setiterator_last();
					
					while (ft[i].exist())
						if (ft[i].get() >= t) 
							if (ft[i].get() - t < bin) // fired
							{
								eFiring = 1;
								break;
							}
							else
							{
								ft[i].setlnodeHere();
								eFiring = 0;
								break;
							}							
						else ft[i].iterate_prev();				
				}				
				else // both E and I
				{
					ft_e[i].setiterator_last();
					
					while (ft_e[i].exist())
						if (ft_e[i].get() >= t) 
							if (ft_e[i].get() - t < bin) // fired
							{
								// With DrawFiring off, excFiring and inhFiring stay 0, so every
								// cell is drawn black.
								if (DrawFiring) excFiring = 1;
								break;
							}
							else
							{
								ft_e[i].setlnodeHere();
								excFiring = 0;
								break;
							}							
						else ft_e[i].iterate_prev();
					
					ft_i[i].setiterator_last();
					
					while (ft_i[i].exist())
						if (ft_i[i].get() >= t) 
							if (ft_i[i].get() - t < bin) // fired
							{
								if (DrawFiring) inhFiring = 1;
								break;
							}
							else
							{
								ft_i[i].setlnodeHere();
								inhFiring = 0;
								break;
							}				
						else ft_i[i].iterate_prev();
				}
				
				for (px = 0; px < PixPerCell; px++)
					for (py = 0; py < PixPerCell; py++)
					{
						if (!DrawBoth)
						{
							if (eFiring != 0)
							{
								// A nonzero ensembleID switches the firing colour from fgcolor to
								// bgcolor.
								if (ensembleID == 0) pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, fgcolor);
								else pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, bgcolor);																		
							}
							else pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, 0xff000000);						
						}
						else
						{						
							// Rows are flipped so that y=0 is drawn at the bottom. Both
							// populations firing gives green, excitatory only gives fgcolor,
							// inhibitory only gives bgcolor, and neither gives black.
							if ((excFiring != 0) && (inhFiring != 0)) pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, 0xff00ff00); // green
							else if ((excFiring != 0) && (inhFiring == 0)) pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, fgcolor);							
							else if ((excFiring == 0) && (inhFiring != 0)) pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, bgcolor);
							else pixdrawDot(x*PixPerCell+px, (Ny-1-y)*PixPerCell+py, 0xff000000);							
						}
					}
			}
		
		if (app.ptcanvas != null) app.ptcanvas.drawJData();
		t += dt;		
		
		// The check runs after the scans, so it tests where each iterator stopped in this frame.
		boolean allSilent = true;
		for (x = 0; x < Nx; x++) 
			for (y = 0; y < Ny; y++)
			{
				i = y*Nx+x;
				if (!DrawBoth) allSilent &= !ft[i].exist();
				else allSilent &= !ft_e[i].exist() & !ft_i[i].exist();
			}
		if (allSilent)
		{
			for (x = 0; x < Nx; x++) 
				for (y = 0; y < Ny; y++)
				{
					i = y*Nx+x;
					// Both populations are reset, whatever the view, before the clock returns to
					// 1.
					ft_e[i].setlnodeLast();
					ft_i[i].setlnodeLast();
				}
			t = 1;
			app.ptcanvas.resetreadpos();
			System.err.println("t=1");
		}
		
		// Loading happens here on the animation thread, so the lists are never cleared while a
		// scan is running. Each flag is cleared before its read, so a state picked during the read
		// is read next.
		if (shouldReadFile)
		{
			shouldReadFile = false;
			for (i = 0; i < N; i++)
			{
				ft_e[i].clear();
				ft_i[i].clear();
			}
			t = 1;
			readFiringTimes(nextfile);
			app.ptcanvas.resetreadpos();
		}
		if (shouldReadCFile)
		{
			shouldReadCFile = false;
			readConnections(nextcfile);
		}
	}
	
	/**
	 * Drops the thread reference, which also ends the loop in run after its current frame.
	 */
	public void forcethreadkill()
	{
		gcs_thread = null;
	}
	
	public void readFiringTimes(String file)
	{
		// The name is looked up as a class-path resource relative to this class.
		InputStream inputStream = getClass().getResourceAsStream(file);
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader in = new BufferedReader(isr);
		String input = null;
		
		try {
			// Times are shifted so the first line becomes 0: a first time of 100.5 and a later
			// 103.0 are stored as 0 and 2.5.
			float firstTime = 0f;
			boolean first = true;
			while ((input = in.readLine()) != null) 
			{
				StringTokenizer st = new StringTokenizer(input);
				float time = Float.valueOf(st.nextToken()).floatValue();
				int neuron = Integer.parseInt(st.nextToken());
				
				if (first)
				{
					firstTime = time;
					first = false;
				}			
				ft_add(neuron, time-firstTime);
			}					
			in.close();
		}
		catch (IOException e) {System.out.println("could not read");}
	}
	
	public void ft_add(int n, float t)
	{
		// Ids 0 to N-1 are excitatory and N to 2N-1 inhibitory: with N=2601, id 2605 goes to
		// ft_i[4].
		if (n < N)
			ft_e[n].add(t);
		else
			ft_i[n-N].add(t);
	}
	
	/**
	 * Reads the file twice: the first pass counts lines to size c_x and c_y, the second parses two
	 * integers per line into them.
	 */
	public void readConnections(String file)
	{
		InputStream inputStream;
		InputStreamReader isr;
		BufferedReader in;
		String input = null;
		int count;
			
		//
		// count line numbers first
		//
		
		inputStream = getClass().getResourceAsStream(file);
		isr = new InputStreamReader(inputStream);
		in = new BufferedReader(isr);
		
		count = 0;
		try {
			while ((input = in.readLine()) != null) count++;
			in.close();
		}
		catch (IOException e) {System.out.println("could not count line numbers");}
		
		c_x = null;
		c_y = null;		
		c_x = new int[count];
		c_y = new int[count];
		
		//
		// read inputs
		//
				
		inputStream = getClass().getResourceAsStream(file);
		isr = new InputStreamReader(inputStream);
		in = new BufferedReader(isr);
		
		count = 0;
		try {			
			while ((input = in.readLine()) != null) 
			{
				StringTokenizer st = new StringTokenizer(input);
				c_x[count] = Integer.parseInt(st.nextToken());
				c_y[count] = Integer.parseInt(st.nextToken());
				count++;
			}					
			in.close();
		}
		catch (IOException e) {System.out.println("could not read");}
	}
	
	public void setEI(int x)
	{
		view_module = x;	
	}
	
	
	/**
	 * Only records the request; ModifyPix reads the file on the animation thread once the current
	 * frame ends.
	 */
	public void setnextfile(String x)
	{
		nextfile = x;
		shouldReadFile = true;
	}
	
	public void setnextcfile(String x)
	{
		nextcfile = x;
		shouldReadCFile = true;
	}
	
	public void setBoth()
	{
		DrawBoth = true;
	}
	
	public void unsetBoth()
	{
		DrawBoth = false;
	}	
	
	public void setensembleID(int x)
	{
		ensembleID = x;
	}
	
	public void setDrawConnections(boolean b)
	{
		drawConnections = b;
	}	
	
	public void setDrawFiring(boolean b)
	{
		DrawFiring = b;
	}	
}
