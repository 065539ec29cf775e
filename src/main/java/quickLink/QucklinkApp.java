/*
 * Builds the game window and draws the board. open creates the model, the controller and the
 * menu-built shell, then lays out the status label and time bar and starts a game. showCards
 * places each uncleared card at a pixel spot derived from its row and column. showPath draws a
 * connecting line whose blinking is driven by timer callbacks on the display thread; in show mode
 * the controller then removes the pair. main centers the shell, sends the C key to the hint, runs
 * the event loop until the window closes, and then saves the highscore.
 */
package quickLink;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class QucklinkApp {
	private final static int CARD_WIDTH = 40;

	private final static int CARD_HEIGHT = 40;

	private final static int PROGRESS_LABEL_WIDTH = 80;
	
	private final static int EXTRA_HEIGHT_FOR_MENU = 100;
	
	/**
	 * Height kept above the board for the status and time rows: 40*2+10 = 90 pixels.
	 */
	private final static int UPPER_HEIGHT = CARD_HEIGHT * 2 + 10;

	/**
	 * Modes for showPath: hide draws nothing, show flashes once and then removes the pair, and
	 * blink flashes several times and keeps the cards.
	 */
	private final static short SHOW_PATH_MODE_SHOW = 1;
	private final static short SHOW_PATH_MODE_HIDE = 2;
	private final static short SHOW_PATH_MODE_BLINK = 3;

	/**
	 * In horizontal mode the path leaves along rows and turns at column keyPos; in vertical mode
	 * it leaves along columns and turns at row keyPos.
	 */
	private final static short DIRECTION_HORIZON = 0;
	private final static short DIRECTION_VERTICAL = 1;

	static Utility util = Utility.getInstance();

	private MapModel model = null;

	MapControler controller = null;

	private MenuManager menuMgr = null;
	
	private Shell shell;

	private Label gameStatus;

	private Label progressLabel;

	private int gameStatusWidth = 50 + 200;

	ProgressBar progressBar;

	/**
	 * Order matters: the controller takes the model, initGUI needs the shell that the menu manager
	 * returns, and showCards writes to gameStatus, so initGUI must run first.
	 */
	private Shell open(Display display) {

		model = new MapModel(this);

		controller = new MapControler(model, this);
		
		menuMgr = new MenuManager(this);

		shell = menuMgr.init(display);

		// make the main shell to become the default parent of other shells
		util.setMainShell(shell);
		
		initGUI();

		controller.startGame();

		// the status line shows the chances and the score before the first game too
		showCards();

		return shell;
	}

	private void initGUI() {
		gameStatus = new Label(shell, SWT.LEFT);
		gameStatus.setBounds(CARD_WIDTH / 2, CARD_HEIGHT / 2, gameStatusWidth,
				20);

		progressLabel = new Label(shell, SWT.LEFT);
		progressLabel.setText(Utility.getString("REMAIN_TIME"));
		progressLabel.setBounds(CARD_WIDTH / 2, CARD_HEIGHT, PROGRESS_LABEL_WIDTH, 20);

		progressBar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
	}

	int width = 0;

	int height = 0;

	/**
	 * Card (col, row) has its corner at (col*40+40, row*40+90), so column 0 leaves a one-card
	 * margin on the left.
	 */
	private final static int deltaX = CARD_WIDTH;

	private final static int deltaY = UPPER_HEIGHT;

	/**
	 * Sizes the controls to the board and records the window size that main reads after open; for
	 * example, 6 rows by 8 columns give a 280-pixel bar, a 320-pixel status line and a 400 by 320
	 * board area.
	 */
	void initControlSize(int mapRow, int mapCol) {

		int progressWidth = (mapCol + 1) * CARD_WIDTH - PROGRESS_LABEL_WIDTH;
		// With fewer than two columns there is no room beside the label, so a minimum width of 20
		// pixels is kept.
		if (progressWidth <= 0)
			progressWidth = 20;
		progressBar.setBounds(PROGRESS_LABEL_WIDTH + 20, CARD_HEIGHT,
				progressWidth, 20);

		gameStatusWidth = mapCol * CARD_WIDTH;
		gameStatus.setSize(gameStatusWidth, 20);

		width = (mapCol + 2) * CARD_WIDTH;
		height = (mapRow + 2) * CARD_HEIGHT;

	}

	void showCards() {
		int curX = 0;
		int curY = 0;

		gameStatus.setText(controller.getStatusInfo());

		// Cards are held in one set per group; cleared cards are not repositioned.
		for (int groupId = 0; groupId < model.groupCount; groupId++) {
			Set curCardSet = model.getAllCards()[groupId];
			Iterator cardIter = curCardSet.iterator();
			while (cardIter.hasNext()) {
				Card curCard = (Card) cardIter.next();

				if (!curCard.is_cleared()) {
					curX = curCard.getColPos() * CARD_WIDTH + deltaX;
					curY = curCard.getRowPos() * CARD_HEIGHT + deltaY;
					curCard.setControlPos(curX, curY, CARD_WIDTH, CARD_HEIGHT);
				}
			}
		}
	}

	private Polyline curLine = null;

	void showPath(short showPathMode, Card cardFrom, Card cardTo,
			short direction, int keyPos) {
		int fromCol = cardFrom.getColPos();
		int fromRow = cardFrom.getRowPos();
		int toCol = cardTo.getColPos();
		int toRow = cardTo.getRowPos();

		// Hide mode returns before any line is built, so nothing is drawn and no cards are removed
		// here.
		if (showPathMode == SHOW_PATH_MODE_HIDE) {
			return;
		}

		Polyline line = new Polyline(shell, 5);

		Color lineColor = null;
		if (showPathMode == SHOW_PATH_MODE_SHOW) {
			lineColor = new Color(null, 175, 103, 128);
		}
		if (showPathMode == SHOW_PATH_MODE_BLINK) {
			lineColor = new Color(null, 201, 109, 112);
		}

		line.setForeground(lineColor);

		line.setLineWidth(4);

		// Points are card centers: column c maps to x = 40c+60 and row r to y = 40r+110, so column
		// 2, row 1 gives (140, 150). The start or end point is dropped when the turn lies on that
		// card's own column, which leaves a two- or three-point line.
		if (direction == DIRECTION_HORIZON) {
			if (keyPos != fromCol) // from card
			{
				Point p1 = new Point(fromCol * CARD_WIDTH + deltaX + CARD_WIDTH
						/ 2, fromRow * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
				line.addPoint(p1);
			}

			// point 2
			Point p2 = new Point(keyPos * CARD_WIDTH + deltaX + CARD_WIDTH / 2,
					fromRow * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
			line.addPoint(p2);
			// point 3
			Point p3 = new Point(keyPos * CARD_WIDTH + deltaX + CARD_WIDTH / 2,
					toRow * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
			line.addPoint(p3);

			// point 4 end
			if (keyPos != toCol) {
				Point p4 = new Point(
						toCol * CARD_WIDTH + deltaX + CARD_WIDTH / 2, toRow * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
				line.addPoint(p4);
			}
		}

		// Same as the horizontal case, with the turn placed at row keyPos instead of a column.
		if (direction == DIRECTION_VERTICAL) {
			if (keyPos != fromRow) // from card
			{
				Point p1 = new Point(fromCol * CARD_WIDTH + deltaX + CARD_WIDTH
						/ 2, fromRow * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
				line.addPoint(p1);
			}

			// point 2
			Point p2 = new Point(fromCol * CARD_WIDTH + deltaX + CARD_WIDTH / 2,
					keyPos * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
			line.addPoint(p2);
			// point 3
			Point p3 = new Point(toCol * CARD_WIDTH + deltaX + CARD_WIDTH / 2,
					keyPos * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
			line.addPoint(p3);

			// point 4 end
			if (keyPos != toRow) {
				Point p4 = new Point(
						toCol * CARD_WIDTH + deltaX + CARD_WIDTH / 2, toRow * CARD_HEIGHT + deltaY + CARD_HEIGHT / 2);
				line.addPoint(p4);
			}
		}

		line.adjustBound();

		MyLineDrawer drawer = new MyLineDrawer(showPathMode, cardFrom, cardTo);

		drawer.objApp[0] = this;
		drawer.objLine[0] = line;
		curLine = line;

		// The drawer runs later on the UI thread and reschedules itself every 50 ms until its
		// passes run out.
		Display.getDefault().asyncExec(drawer);
	}

	private class MyLineDrawer implements Runnable {
		private boolean isAdd = true;

		private short curPass = 5;

		private short showMode;

		private Card cardFrom;

		private Card cardTo;

		MyLineDrawer(short showMode, Card cardFrom, Card cardTo) {
			this.showMode = showMode;
			this.cardFrom = cardFrom;
			this.cardTo = cardTo;

			if (showMode == SHOW_PATH_MODE_SHOW)
				curPass = 2;
			if (showMode == SHOW_PATH_MODE_BLINK)
				curPass = 6;
		}

		final QucklinkApp objApp[] = new QucklinkApp[1];

		final Polyline objLine[] = new Polyline[1];

		final Display display = Display.getDefault();

		/**
		 * Each call flips visibility, and the first call hides the line because isAdd starts true.
		 * Show mode (2 passes) runs three times: hide, show, hide, then disposes the line and
		 * removes the pair. Blink mode (6 passes) runs seven times and only disposes the line.
		 */
		public void run() {
			isAdd = !isAdd;

			if (isAdd)
				objLine[0].setVisible(true);
			else
				objLine[0].setVisible(false);

			if (--curPass < 0) {
				// the path is hidden for good, so its strips are released
				objLine[0].dispose();
				if (showMode == SHOW_PATH_MODE_SHOW) {
					controller.removeCards(cardFrom, cardTo);
				}

				return;
			}

			display.timerExec(50, this);
		}
	}

	private static final class HintKeyListener extends KeyAdapter {
		private final QucklinkApp app;

		HintKeyListener(QucklinkApp app) {
			this.app = app;
		}

		public void keyPressed(KeyEvent e) {
			// An upper or lower case C asks the controller for a hint.
			if (e.character == 'C' || e.character == 'c')
				app.controller.showHint();
		}
	}

	public static void main(String[] args) {
		QucklinkApp app = new QucklinkApp();
		Display display = Display.getDefault();
	
		Shell shell = app.open(display);
		
		// set the bounds of the main window, centered on the display
		{
			// On a 1920-wide display with a 400-wide board, the window starts at x = 760; the
			// extra 100 pixels of height make room for the menu.
			Rectangle pDisplayBounds = display.getBounds();
			int deltaX = (pDisplayBounds.width - app.width) / 2;
			int deltaY = (pDisplayBounds.height - app.height) / 2;
			shell.setBounds(deltaX, deltaY, app.width, app.height
					+ EXTRA_HEIGHT_FOR_MENU);
		}
		
		// key listener for the hint
		shell.addKeyListener(new HintKeyListener(app));
		
		// The highscore manager takes the main shell as its parent and saves only after the event
		// loop ends.
		HighscoreManager highscoreManager = HighscoreManager.getInstance();
		highscoreManager.setParent(shell);

		shell.open();
		// keep our new SWT app alive when it pops up
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// save the highscore
		highscoreManager.saveHighscore();
		
	}
}
