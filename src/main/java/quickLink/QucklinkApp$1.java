package quickLink;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class QucklinkApp$1 extends KeyAdapter {
	private final QucklinkApp myCanvas;

	QucklinkApp$1(QucklinkApp app) {
		myCanvas = app;
	}

	/**
	 * C in either case asks for a hint; every other key is ignored.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.character == 'C' || e.character == 'c')
			myCanvas.controller.showHint();
	}
}
