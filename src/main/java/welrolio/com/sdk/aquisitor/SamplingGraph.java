package welrolio.com.sdk.aquisitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Panel that redraws itself about every 100 ms from a background thread, plotting the values read
 * from "left.txt" with a horizontal marker at limitmin. Each redraw also keeps the left and right
 * sample series, read from "left.txt" and "right.txt", in leftresults and rightresults, and the red
 * limit in redLimit, for SamplingHistory.
 */
public final class SamplingGraph extends JPanel implements Runnable {

	private Thread thread;
	/**
	 * Static, so every SamplingGraph shares these, and the last paint's read replaces the lists
	 * that SamplingHistory sees.
	 */
	static int redLimit = 10;
	static ArrayList<String> leftresults = new ArrayList<>();
	static ArrayList<String> rightresults = new ArrayList<>();

	Vector<Line2D> leftLine2d = new Vector<>();
	Vector<Line2D> rightLine2d = new Vector<>();
	private int limitmax = 0;
	private int limitmin = 0;

	/**
	 * Returns one entry per line of the file; a missing file gives an empty list rather than an
	 * error, so callers see no samples.
	 */
	public static ArrayList<String> readLines(String fileName) throws Exception {

		File file = new File(fileName);

		if (!file.exists()) {
			return new ArrayList<>();
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			ArrayList<String> results = new ArrayList<>();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				results.add(line);
			}

			return results;
		}
	}

	@Override
	public void paint(Graphics g) {
		Dimension d = getSize();
		int w = d.width;
		int h = d.height;

		// Integer division throughout: with h = 200 and redLimit = 10, limitmax = 100 + 20 - 1 =
		// 119 and limitmin = 100 - 20 = 80. A redLimit of 0 throws ArithmeticException here.
		limitmax = Math.round((h / 2) + (h / getRedLimit()) - 1);
		limitmin = Math.round((h / 2) - (h / getRedLimit()) - 0.5f);

		ArrayList<String> results = new ArrayList<>();
		// If left.txt fails to read, results stays empty and both static lists keep the previous
		// paint's values.
		try {
			results = readLines("left.txt");
			leftresults = results;
			rightresults = readLines("right.txt");
		} catch (Exception ex) {
			Logger.getLogger(SamplingGraph.class.getName()).log(Level.SEVERE, null, ex);
		}

		// Alpha 90 of 255 lets the gradient blend with the background cleared just before it.
		Color color1 = new Color(0, 0, 0, 90);
		Color color2 = new Color(255, 255, 255, 90);

		Graphics2D g2 = (Graphics2D) g;
		g2.setBackground(getBackground());
		g2.clearRect(0, 0, w, h);
		GradientPaint gp = new GradientPaint(0, 0, color1, 0, h, color2);

		g2.setPaint(gp);
		g2.fillRect(0, 0, w, h);

		// Enough lines a pixel for the whole file to fit the width: 450 lines over a width of 200
		// gives scale 3.
		int scale = (int) Math.ceil((double) results.size() / w);

		// An empty file gives 0 here.
		if (scale < 1) {
			scale = 1;
		}

		try {
			for (int i = 1; i < w; i++) {
				g2.setColor(new Color(0, 0, 255, 99));
				// Stops at the last line of the file, so the limit marker below is still drawn.
				if (scale * i < results.size()) {
					// Each file line is taken as a raw pixel y value; a line that is not a float
					// ends the loop through the catch.
					g2.draw(new Line2D.Float(i, Float.parseFloat(results.get(scale * (i - 1))), i, Float.parseFloat(results.get(scale * i))));
				}
			}
			g2.setColor(new Color(255, 255, 0));
			g2.setStroke(new BasicStroke(1));
			// y counts from the top, so limitmin is a pixel row.
			g2.draw(new Line2D.Float(0, limitmin, w, limitmin));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void start() {
		// A daemon thread, so it does not keep the JVM alive after the window closes.
		thread = new Thread(this);
		thread.setName("samplinggraph");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
		// Clearing the field is what ends run(); the interrupt alone only wakes the sleep.
		thread = null;
	}

	@Override
	public void run() {
		// Loops until stop() sets thread to null; an interrupt is logged and the loop carries on.
		while (thread != null) {
			try {
				// repaint only queues a paint on the event thread, so paint and its file reads run
				// there, not on this thread.
				repaint();
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				Logger.getLogger(SamplingGraph.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public int getRedLimit() {
		return redLimit;
	}

	public void setRedLimit(int redLimit) {
		// Static, so the new limit applies to every SamplingGraph.
		SamplingGraph.redLimit = redLimit;
		repaint();
	}
}
