package quickLink;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import quickLink.strategy.CardStrategy;

final class StrategyManager$2 extends SelectionAdapter {
	final StrategyManager manager;

	private final CardStrategy[] result;

	private final String[] selectedName;

	private final Shell shell;

	StrategyManager$2(StrategyManager manager, CardStrategy[] result, String[] selectedName, Shell shell) {
		this.manager = manager;
		this.result = result;
		this.selectedName = selectedName;
		this.shell = shell;
	}

	/**
	 * Closing the shell ends the dialog loop in selectStrategy. With nothing chosen, the null name
	 * gives a null result, just as cancel does.
	 */
	public void widgetSelected(SelectionEvent e) {
		result[0] = manager.getStrategy(selectedName[0]);
		shell.close();
	}
}
