package quickLink;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

final class StrategyManager$1 extends SelectionAdapter {
	final StrategyManager manager;

	private final String[] selectedName;

	StrategyManager$1(StrategyManager manager, String[] selectedName) {
		this.manager = manager;
		this.selectedName = selectedName;
	}

	/**
	 * Selecting a radio button also fires for the one being deselected; only the button that
	 * became selected records its name.
	 */
	public void widgetSelected(SelectionEvent event) {
		if (!((Button) event.widget).getSelection())
			return;
		selectedName[0] = (String) ((Button) event.widget).getData();
	}
}
