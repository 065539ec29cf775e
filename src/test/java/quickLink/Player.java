package quickLink;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Plays the game as a player does: runs a script inside the event loop of QucklinkApp.main,
 * answers each native message box with Enter and keeps its text, types a name into the record
 * prompt, keeps the high-score table's labels, and picks a scenario in the chooser.
 */
class Player {
	final Display display = Display.getDefault();

	/** Title and text of each message box, as "title|text". */
	final List<String> messages = new ArrayList<String>();

	/** The labels of the last high-score table shown. */
	final List<String> table = new ArrayList<String>();

	/** The scenarios that the chooser offered. */
	final List<String> offered = new ArrayList<String>();

	/** The scenario to pick in the chooser: "" presses OK with none, null presses Cancel. */
	String scenario;

	QucklinkApp app;
	MapModel model;
	Shell shell;

	private boolean answering;
	private Dialog seen;

	interface Script {
		void run() throws Exception;
	}

	/** Forgets the saved high scores, as on a machine where the game never ran. */
	static void freshHighscores() throws Exception {
		new File(HighscoreManager.SCORE_FILE_NAME).delete();
		newHighscoreManager();
	}

	/** Drops the loaded table, so the next use reads hiscore.dat as a new start does. */
	static void newHighscoreManager() throws Exception {
		Field singleton = HighscoreManager.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Starts QucklinkApp.main, runs the script in its loop, and closes the window after it. */
	void play(final Script script) throws Exception {
		final Throwable[] failure = new Throwable[1];
		display.asyncExec(() -> {
			shell = Utility.getInstance().getMainShell();
			try {
				TypedListener key = (TypedListener) shell.getListeners(SWT.KeyDown)[0];
				app = (QucklinkApp) field(key.getEventListener(), "app");
				model = (MapModel) field(app, "model");
				script.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			if (!shell.isDisposed())
				shell.close();
		});
		startAnswering();
		try {
			QucklinkApp.main(new String[0]);
		} finally {
			// as when the program ends: no timer of this game runs on into the next
			answering = false;
			display.dispose();
		}
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw (Exception) failure[0];
	}

	void startAnswering() {
		answering = true;
		display.timerExec(150, new Runnable() {
			public void run() {
				if (!answering)
					return;
				try {
					answer();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				display.timerExec(150, this);
			}
		});
	}

	/** The native dialog that is open, if any. */
	Dialog openBox() {
		try {
			Field modal = Display.class.getDeclaredField("modalDialog");
			modal.setAccessible(true);
			return (Dialog) modal.get(display);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void answer() throws Exception {
		Dialog dialog = openBox();
		if (dialog instanceof MessageBox) {
			// the first look keeps the text; Enter goes once the box has had time to show
			if (dialog != seen) {
				seen = dialog;
				messages.add(dialog.getText() + "|" + ((MessageBox) dialog).getMessage());
			} else {
				press(SWT.CR, '\r');
			}
			return;
		}
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++) {
			String title = shells[i].getText();
			if (title.equals(Utility.getString("TITLE_NEW_RECORD"))) {
				((Text) find(shells[i], Text.class, null)).setText("Tester");
				click(find(shells[i], Button.class, Utility.getString("OK_BUTTON")));
			} else if (title.equals(Utility.getString("TITLE_HIGHSCORE"))) {
				table.clear();
				Control[] labels = shells[i].getChildren();
				for (int j = 0; j < labels.length; j++)
					if (labels[j] instanceof Label)
						table.add(((Label) labels[j]).getText());
				click(find(shells[i], Button.class, Utility.getString("OK_BUTTON")));
			} else if (title.equals(Utility.getString("TITLE_CHOOSE_SENARIO"))) {
				Control[] radios = ((org.eclipse.swt.widgets.Composite) shells[i].getChildren()[0]).getChildren();
				for (int j = 0; j < radios.length; j++) {
					offered.add(((Button) radios[j]).getText());
					if (((Button) radios[j]).getText().equals(scenario)) {
						((Button) radios[j]).setSelection(true);
						click(radios[j]);
					}
				}
				click(find(shells[i], Button.class, Utility.getString(scenario == null ? "CANCEL_BUTTON"
						: "OK_BUTTON")));
			}
		}
	}

	private Control find(Shell dialog, Class type, String text) {
		Control[] children = dialog.getChildren();
		for (int i = 0; i < children.length; i++)
			if (type.isInstance(children[i])
					&& (text == null || text.equals(((Button) children[i]).getText())))
				return children[i];
		throw new AssertionError("no " + type.getSimpleName() + " " + text + " in " + dialog.getText());
	}

	void press(int keyCode, char character) {
		Event event = new Event();
		event.type = SWT.KeyDown;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
		event.type = SWT.KeyUp;
		display.post(event);
	}

	static void click(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** Chooses the menu item that shows the given text of quickLink.properties. */
	void menu(String key) {
		MenuItem[] menus = shell.getMenuBar().getItems();
		for (int i = 0; i < menus.length; i++) {
			MenuItem[] items = menus[i].getMenu().getItems();
			for (int j = 0; j < items.length; j++)
				if (items[j].getText().equals(Utility.getString(key))) {
					items[j].notifyListeners(SWT.Selection, new Event());
					return;
				}
		}
		throw new AssertionError("no menu item " + key);
	}

	/** Keeps the event loop running until the condition holds. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain for " + what + "; messages " + messages);
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(millis + " ms", () -> System.currentTimeMillis() >= end);
	}

	private int read = 0;

	/** Waits for a message box after the last one waited for that shows this text, and returns it. */
	String waitForMessage(String text) {
		waitFor("message " + text, () -> {
			for (int i = read; i < messages.size(); i++)
				if (messages.get(i).contains(text)) {
					read = i + 1;
					return true;
				}
			return false;
		});
		return messages.get(read - 1);
	}

	/** Waits for the scenario's info box and for the game to take clicks. */
	void waitForScenario(String strategy) throws Exception {
		waitForMessage(Utility.getGameInfo(strategy, "INFO"));
		waitFor("the box to close", () -> openBox() == null);
	}

	/** Clears the board but for a joined pair, then clicks that pair. */
	void winBoard() {
		Card[] last = pair(true, null);
		clearAllBut(java.util.Arrays.asList(last));
		click(last[0].getControl());
		click(last[1].getControl());
	}

	/** Asks for a hint with key C, and tells how many line strips it drew. */
	int hint() {
		int before = strips();
		Event event = new Event();
		event.character = 'c';
		shell.notifyListeners(SWT.KeyDown, event);
		return strips() - before;
	}

	int strips() {
		int count = 0;
		Control[] children = shell.getChildren();
		for (int i = 0; i < children.length; i++)
			if (children[i] instanceof org.eclipse.swt.widgets.Canvas)
				count++;
		return count;
	}

	String status() throws Exception {
		return ((Label) field(app, "gameStatus")).getText();
	}

	List<Card> cards(boolean cleared) {
		List<Card> cards = new ArrayList<Card>();
		Set[] all = model.getAllCards();
		for (int groupId = 0; groupId < all.length; groupId++) {
			Iterator iter = all[groupId].iterator();
			while (iter.hasNext()) {
				Card card = (Card) iter.next();
				if (card.is_cleared() == cleared)
					cards.add(card);
			}
		}
		return cards;
	}

	/** Clears every card but the given ones from the board, as if their pairs had gone. */
	void clearAllBut(List<Card> kept) {
		List<Card> cards = cards(false);
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (!kept.contains(card)) {
				model.getMap()[card.getRowPos() + 1][card.getColPos() + 1] = null;
				card.set_cleared(true);
			}
		}
	}

	/** Moves a card to an empty cell of the board. */
	void place(Card card, int row, int col) {
		model.getMap()[row + 1][col + 1] = card;
		card.set_cleared(false);
		card.setPos(row, col);
	}

	/** Two uncleared cards of one group, not of other's, joined or not as asked. */
	Card[] pair(boolean joined, Card other) {
		List<Card> cards = cards(false);
		for (int i = 0; i < cards.size(); i++)
			for (int j = i + 1; j < cards.size(); j++)
				if (cards.get(i).isSameType(cards.get(j))
						&& (other == null || !other.isSameType(cards.get(i)))
						&& model.hasPath(cards.get(i), cards.get(j), (short) 2) == joined)
					return new Card[] { cards.get(i), cards.get(j) };
		throw new AssertionError("no pair");
	}
}
