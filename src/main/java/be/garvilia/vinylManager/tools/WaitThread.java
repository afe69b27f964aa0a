package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.gui.WaitWindow;
import be.garvilia.vinylManager.interfaces.WaitListener;

/**
 * Shows a WaitWindow from a separate thread. run returns as soon as the window is shown, so
 * isRunning reports whether arrete has been called, not whether the thread is alive.
 */
public class WaitThread extends Thread
{
	private volatile boolean running = false;
	private WaitWindow ww = null;
	private WaitListener waitListener = null;

	public WaitThread()
	{
		this(false);
	}

	public WaitThread(boolean showProgress)
	{
		ww = new WaitWindow(showProgress);
	}

	public void addWaitListener(WaitListener listener)
	{
		this.ww.addWaitListener(listener);
	}

	/**
	 * Running from the start call on, so a worker started right after it does not find isRunning
	 * false and skip its work before run has shown the window.
	 */
	@Override
	public synchronized void start()
	{
		this.running = true;
		super.start();
	}

	@Override
	public synchronized void run()
	{
		if(this.ww == null)
			return;
		this.ww.setVisible(true);
		this.ww.toFront();
		
		if(this.waitListener == null)
		{
			this.ww.addWaitListener(this.waitListener);
		}
	}

	public synchronized void arrete()
	{
		// Clearing ww makes every later progress call a no-op through the null checks below, so
		// callers may keep reporting progress after stopping.
		this.running = false;
		if(this.ww != null)
			this.ww.dispose();
		
		this.ww = null;
	}

	public boolean isRunning()
	{
		return this.running;
	}

	public void setProgressMax(int max)
	{
		if(ww != null)
			this.ww.setProgressMax(max);
	}

	public void setProgressCurrent(String prefix, int current)
	{
		if(ww != null)
			this.ww.setProgressCurrent(prefix, current);
	}
}
