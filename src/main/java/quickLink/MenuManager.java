package quickLink;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates the main window and its menu bar: a campaign or a single scenario, the high-score
 * table, exit, and the three levels.
 */
public class MenuManager {
	private QucklinkApp app;

	MenuManager(QucklinkApp app) {
		this.app = app;
	}

	/**
	 * The controller is read when an item is chosen, so it may be set after this runs.
	 */
	Shell init(Display display) {
		final Shell shell = new Shell(display);
		shell.setText(Utility.getString("TITLE_MAIN"));

		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);

		Menu gameMenu = addMenu(menuBar, "MENU_GAME");
		addItem(gameMenu, "MENU_CAMPAIN").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				app.controller.newGame(true);
			}
		});
		addItem(gameMenu, "MENU_SCENARIO").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				app.controller.newGame(false);
			}
		});
		addItem(gameMenu, "MENU_HIGHSCORE").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				HighscoreManager.getInstance().showHighscore();
			}
		});
		new MenuItem(gameMenu, SWT.SEPARATOR);
		// closing the window ends the loop in main, which then saves the highscore
		addItem(gameMenu, "MENU_EXIT").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		Menu levelMenu = addMenu(menuBar, "MENU_LEVEL");
		addLevel(levelMenu, "MENU_HARD", MapControler.OPTION_HARD);
		addLevel(levelMenu, "MENU_NORMAL", MapControler.OPTION_NORMAL);
		addLevel(levelMenu, "MENU_EASY", MapControler.OPTION_EASY);

		return shell;
	}

	private Menu addMenu(Menu menuBar, String key) {
		MenuItem header = addItem(menuBar, key);
		header.setMenu(new Menu(header));
		return header.getMenu();
	}

	private MenuItem addItem(Menu menu, String key) {
		MenuItem item = new MenuItem(menu, (menu.getStyle() & SWT.BAR) != 0 ? SWT.CASCADE
				: SWT.PUSH);
		item.setText(Utility.getString(key));
		return item;
	}

	private void addLevel(Menu menu, String key, final int level) {
		addItem(menu, key).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				app.controller.setDifficult(level);
			}
		});
	}
}
