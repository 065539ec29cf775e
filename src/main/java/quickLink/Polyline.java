package quickLink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The line joining two matched cards, through points given in the parent's coordinates. Each
 * segment is a strip of the line's colour that stands above the cards, so the cards beside the
 * line stay visible.
 */
public class Polyline {
	private Composite parent;

	private Color color;

	private int lineWidth = 1;

	private List points;

	private List segments = new ArrayList();

	/**
	 * maxPoints is the number of points the line is expected to hold.
	 */
	public Polyline(Composite parent, int maxPoints) {
		this.parent = parent;
		points = new ArrayList(maxPoints);
	}

	public void setForeground(Color color) {
		this.color = color;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void addPoint(Point point) {
		points.add(point);
	}

	/**
	 * Makes a strip for each segment, wide enough to cover the corners, and moves it above its
	 * siblings, the card buttons.
	 */
	public void adjustBound() {
		int half = lineWidth / 2;
		for (int i = 1; i < points.size(); i++) {
			Point from = (Point) points.get(i - 1);
			Point to = (Point) points.get(i);
			Canvas segment = new Canvas(parent, SWT.NO_FOCUS);
			segment.setBackground(color);
			segment.setBounds(Math.min(from.x, to.x) - half, Math.min(from.y, to.y) - half, Math
					.abs(from.x - to.x)
					+ lineWidth, Math.abs(from.y - to.y) + lineWidth);
			segment.moveAbove(null);
			segments.add(segment);
		}
	}

	public void dispose() {
		for (int i = 0; i < segments.size(); i++) {
			((Canvas) segments.get(i)).dispose();
		}
	}

	public void setVisible(boolean visible) {
		for (int i = 0; i < segments.size(); i++) {
			((Canvas) segments.get(i)).setVisible(visible);
		}
	}
}
