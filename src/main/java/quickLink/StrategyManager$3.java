package quickLink;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class StrategyManager$3 extends SelectionAdapter {
	final StrategyManager manager;

	private final Shell shell;

	StrategyManager$3(StrategyManager manager, Shell shell) {
		this.manager = manager;
		this.shell = shell;
	}

	/**
	 * Leaves result unset, so selectStrategy returns null for a cancel.
	 */
	public void widgetSelected(SelectionEvent e) {
		shell.close();
	}
}
