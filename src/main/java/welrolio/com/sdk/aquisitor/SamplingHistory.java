/*
 * Scrollable history plot of the left and right sample series that SamplingGraph keeps in its
 * static lists. A Swing timer repeatedly calls drawLines, which rebuilds both line lists from
 * those series and widens the drawing pane to the sample count; DrawingPane then paints the lines
 * and two limit markers derived from SamplingGraph.redLimit. Nothing is plotted until
 * SamplingGraph has painted once, because only its paint fills the series.
 */
package welrolio.com.sdk.aquisitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class SamplingHistory extends JPanel implements MouseListener {

	/**
	 * Preferred size of the drawing pane; its width only ever grows, so the scroll range never
	 * shrinks when the series gets shorter.
	 */
	private Dimension area;
	private Vector<Line2D> leftlines;
	private Vector<Line2D> rightlines;
	private JPanel drawingPane;
	private JScrollPane scroller;
	int time = 100;
	private Timer timer;
	private int limitmax = 0;
	private int limitmin = 0;

	public SamplingHistory() {
		
		super(new GridLayout(0, 1));

		area = new Dimension(0, 0);
		leftlines = new Vector<Line2D>();
		rightlines = new Vector<Line2D>();
		drawingPane = new DrawingPane();
		drawingPane.setBackground(Color.DARK_GRAY);
		drawingPane.addMouseListener(this);
		scroller = new JScrollPane(drawingPane);
		scroller.getViewport().setBackground(Color.DARK_GRAY);
		scroller.setBackground(Color.DARK_GRAY);
		scroller.getViewport().setBorder(null);
		scroller.setViewportBorder(null);
		scroller.setBorder(null);

		add(scroller);
		// Swing timer actions run on the event dispatch thread, so drawLines and these repaints
		// never run during a paint.
		timer = new Timer(time, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				long init_time = System.currentTimeMillis();
				drawLines();
				drawingPane.repaint();
				drawingPane.revalidate();
				long uptime = System.currentTimeMillis() - init_time;
				// The next tick waits 100 ms more than this redraw took.
				time = (int) (100 + uptime);
				// Example: a tick whose work took 30 ms sets the delay to 130 ms, so slower
				// redraws space the ticks further apart.
				timer.setDelay(time);
			}
		});
		timer.start();
	}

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

	private Color color1 = new Color(250, 255, 255, 90);
	private Color color2 = new Color(250, 255, 255, 90);

	public class DrawingPane extends JPanel {

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			// A non-opaque pane paints only its default background; the plot is drawn only when
			// the pane is opaque.
			if (!isOpaque()) {
				super.paintComponent(g);
			} else {
				Graphics2D g2d = (Graphics2D) g;
				
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Dimension d = getSize();
				int w = d.width;
				int h = d.height;

				// Both terms use integer division: with h = 200 and redLimit = 10, limitmax = 8 +
				// 100 + 20 - 1 = 127 and limitmin = round(108 - 20 - 0.5) = 88, one yellow line
				// either side of y = 108.
				limitmax = Math.round((8 + h / 2) + h / SamplingGraph.redLimit - 1) ;
				limitmin = Math.round((8 + h / 2) - h / SamplingGraph.redLimit - 0.5f);

				g2d.setColor(new Color(255, 255, 0));
				g2d.setStroke(new BasicStroke(1));
				g2d.draw(new Line2D.Float(0, limitmin, w, limitmin));
				
				g2d.setStroke(new BasicStroke(1));
				g2d.draw(new Line2D.Float(0, limitmax, w, limitmax));

				// Baseline at y = h, the bottom edge of the pane, drawn once in each series
				// colour.
				Line2D lin = new Line2D.Float(0, h, w, h);
				g2d.setColor(Color.BLUE);
				g2d.setStroke(new BasicStroke(1));
				g2d.draw(lin);
				for (int i = 0; i < leftlines.size(); i++) {
					g2d.draw(leftlines.elementAt(i));
				}

				Line2D lin2 = new Line2D.Float(0, h, w, h);
				g2d.setColor(Color.MAGENTA);
				g2d.setStroke(new BasicStroke(1));
				g2d.draw(lin2);
				for (int i = 0; i < rightlines.size(); i++) {
					g2d.draw(rightlines.elementAt(i));
				}

				// Setting the scroll bar to its maximum on every paint keeps the newest samples in
				// view and undoes manual scrolling.
				JScrollBar horizontalScrollBar = scroller.getHorizontalScrollBar();
				horizontalScrollBar.setValue(horizontalScrollBar.getMaximum());

				// The translucent gradient is filled after the lines, so it lays a light wash over
				// the whole plot rather than under it.
				GradientPaint gp = new GradientPaint(0, 0, color1, 0, h, color2);

				g2d.setPaint(gp);
				g2d.fillRect(0, 0, w, h);

			}
		}
	}

	/**
	 * Rebuilds both lists from scratch: samples i-1 and i become a vertical segment at x = i, each
	 * value multiplied by this panel's height, so 0.5 on a 200-pixel panel lands at y = 100. The
	 * right series is read at the same indexes, with the left series' size as the loop bound.
	 */
	public void drawLines() {
		int h = getHeight();
		leftlines.removeAllElements();
		rightlines.removeAllElements();

		for (int i = 1; i < SamplingGraph.leftresults.size(); i++) {
			leftlines.add(new Line2D.Float(i, (h) * Float.parseFloat(SamplingGraph.leftresults.get(i - 1)), i, (h) * Float.parseFloat(SamplingGraph.leftresults.get(i))));
			rightlines.add(new Line2D.Float(i, (h) * Float.parseFloat(SamplingGraph.rightresults.get(i - 1)), i, (h) * Float.parseFloat(SamplingGraph.rightresults.get(i))));
		}
		boolean changed = false;
		// One pixel per left sample: 500 samples make the pane 500 wide, scrollable inside a
		// narrower viewport.
		int this_width = SamplingGraph.leftresults.size();
		if (this_width > area.width) {
			area.width = this_width;
			changed = true;
		}
		int this_height = 2;
		if (this_height > area.height) {
			area.height = this_height;
			changed = true;
		}
		// Only a size change needs revalidating so the scroll pane picks up the new preferred
		// size.
		if (changed) {
			drawingPane.setPreferredSize(area);
			drawingPane.revalidate();
		}
		drawingPane.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * The constructor already starts the timer; this resumes it after stop.
	 */
	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}
}
