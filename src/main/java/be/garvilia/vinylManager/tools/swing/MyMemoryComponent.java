/*
 * Shows heap usage as a percentage in a progress bar, with a localised label. run starts a
 * background thread that samples the heap about once a second and hands each value to the Swing
 * event thread. stop clears a shared flag that ends that loop. Clicking the bar requests garbage
 * collection.
 */
package be.garvilia.vinylManager.tools.swing;

import be.garvilia.vinylManager.properties.Language;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Memory jbar component
 * 
 */
public class MyMemoryComponent extends JComponent
{
	private JProgressBar bar;
	/**
	 * Volatile so the polling thread sees the change made by stop.
	 */
	private volatile boolean run;
	
	/**
	 * Default constructor
	 */
	public MyMemoryComponent()
	{
		run = true;
		
		bar = new JProgressBar();
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setStringPainted(true);
		bar.setCursor(new Cursor(Cursor.HAND_CURSOR));
		bar.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				System.gc();
			}			
		});
		// JComponent has no layout manager by default, so the bar's size is set by hand in setSize
		// and setBounds.
		add(bar);
	}

	@Override
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		bar.setSize(width, height);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		bar.setSize(width, height);
	}
	
	public void stop()
	{
		run = false;		
	}
	
	public void run()
	{
		new Thread()
		{
			public void run()
			{
				// After stop, the loop exits at its next check, up to one sleep later.
				while(run)
				{
				    MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
				    
				    double used = memoryBean.getHeapMemoryUsage().getUsed();
				    double max = memoryBean.getHeapMemoryUsage().getMax();
	
				    // Example: 50 MB used of a 200 MB maximum gives 25.
				    int percent = (int)(100. * (used/max));
				    
				    String value = Language.getInstance().get("menu.info.memory").replace("%1", "" + percent);
				    // Bar updates are queued on the event thread, not applied from this polling
				    // thread.
				    SwingUtilities.invokeLater(() -> {
				    	bar.setValue(percent);
				    	bar.setString(value);
				    });

					try {Thread.sleep(1000);} catch (InterruptedException e) {}
				}				
			}
		}.start();
	}
}
