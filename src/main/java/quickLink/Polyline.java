package quickLink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The line joining two matched cards, drawn through points given in the parent's coordinates. It
 * stands above the cards, and its shape keeps only the strips along its segments, so the cards
 * beside the line stay visible.
 */
public class Polyline extends Canvas {
	/**
	 * Pixels of room kept around the points in the bounds, enough for half the line width.
	 */
	private int margin;

	private int lineWidth = 1;

	private List points = new ArrayList();

	/**
	 * The points relative to the bounds, as GC.drawPolyline takes them.
	 */
	private int[] shape = new int[0];

	public Polyline(Composite parent, int margin) {
		super(parent, SWT.NONE);
		this.margin = margin;

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getForeground());
				e.gc.setLineWidth(lineWidth);
				e.gc.drawPolyline(shape);
			}
		});
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void addPoint(Point point) {
		points.add(point);
	}

	/**
	 * Takes the bounds of the points with the margin all round, shapes the control to the line and
	 * moves it above its siblings, the card buttons.
	 */
	public void adjustBound() {
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			left = Math.min(left, p.x);
			top = Math.min(top, p.y);
			right = Math.max(right, p.x);
			bottom = Math.max(bottom, p.y);
		}
		setBounds(left - margin, top - margin, right - left + 2 * margin, bottom - top + 2
				* margin);

		shape = new int[points.size() * 2];
		Region region = new Region();
		int half = lineWidth / 2 + 1;
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			shape[i * 2] = p.x - left + margin;
			shape[i * 2 + 1] = p.y - top + margin;
			if (i > 0) {
				// the strip of one segment, wide enough for the line and its corners
				region.add(Math.min(shape[i * 2 - 2], shape[i * 2]) - half, Math.min(
						shape[i * 2 - 1], shape[i * 2 + 1]) - half, Math.abs(shape[i * 2 - 2]
						- shape[i * 2]) + 2 * half, Math.abs(shape[i * 2 - 1] - shape[i * 2 + 1])
						+ 2 * half);
			}
		}
		setRegion(region);
		moveAbove(null);
	}
}
