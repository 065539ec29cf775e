package quickLink;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import quickLink.strategy.CardStrategy;

/**
 * this class controler player controler and map model
 * 
 * @see MapModel
 */
public class MapControler {
	/**
	 * These are seconds of play per scenario and also the progress bar maximum.
	 */
	private static final int MAX_TIME = 600;
	private static final int START_MIX_COUNT = 10;
	private static final int MAX_HINT_COUNT_FOR_NORMAL = 3;

	private static final short SHOW_PATH_MODE_SHOW = 1;
	private static final short SHOW_PATH_MODE_HIDE = 2;
	private static final short SHOW_PATH_MODE_BLINK = 3;

	
	public static  final int OPTION_HARD   = 0;
	public static  final int OPTION_NORMAL = 1;
	public static  final int OPTION_EASY   = 2;
	
	
	private static final int GAME_GROUP_COUNT = 36;
	private static final int GAME_DUP_NUM = 4;
	private static final int GAME_MAP_ROW = 9;
	private static final int GAME_MAP_COL = 16;

	static Utility util = Utility.getInstance();

	private MapModel model;
	private QucklinkApp theApp;
	private StrategyManager strategyManager;
	private HighscoreManager highscoreManager;

	private ScoreManager curScoreManager;
	private MyTimerThread _curTimerThread;
	private CardStrategy curStrategy;

	MapControler(MapModel model, QucklinkApp theApp) {
		this.model = model;
		this.theApp = theApp;
	}

	// similar to event queue
	private static class MyTimerThread extends Thread {
		private static final int UPDATE_INTERVAL = 2000;// 2 sec
		private final Display display;

		public boolean stopFlag;
		private boolean showGameInfoFlag;
		private int remainTime;
		private int maxTime;
		final MapControler controller;

		MyTimerThread(MapControler controler, int maxTime) {
			this.controller = controler;

			display = Display.getDefault();

			stopFlag = false;
			showGameInfoFlag = false;
			this.maxTime = maxTime;
		}

		/**
		 * This resets the clock and clears isTimeout, which re-enables clicks.
		 */
		public void start() {
			remainTime = maxTime;
			stopFlag = false;
			controller.isTimeout = false;
			controller.theApp.progressBar.setMaximum(MAX_TIME);
			controller.theApp.progressBar.setMinimum(0);
			controller.theApp.progressBar.setSelection(MAX_TIME);

			showGameInfoFlag = true;
			display.asyncExec(this);
		}

		public void run() {
			// stopGame, doGameWin and doGameOver set this flag. The next pending tick fills the
			// bar and stops rescheduling.
			if (stopFlag) {
				controller.theApp.progressBar.setSelection(MAX_TIME);
				return;
			}

			if (showGameInfoFlag && controller.curStrategy != null) {
				showGameInfoFlag = false;
				util.showMessageBox(controller.curStrategy.getGameName(),
						controller.curStrategy.getGameInfo());
			}

			// no time limit on easy
			if (controller.level == OPTION_EASY) {
				// Returning without timerExec ends the ticks after the info box.
				controller.theApp.progressBar.setSelection(MAX_TIME);
				return;
			}

			// Each tick is 2000 ms and subtracts 2, so remainTime counts seconds: 600 lasts 300
			// ticks, which is ten minutes.
			remainTime -= 2;
			controller.theApp.progressBar.setSelection(remainTime);

			// Time runs out only below zero, one tick after the bar reaches 0.
			if (remainTime < 0) {
				controller.isTimeout = true;
				controller.doGameOver();
			} else
				display.timerExec(UPDATE_INTERVAL, this);
		}

		public int getRemainTime() {
			return remainTime;
		}
	}

	private int mixCount = START_MIX_COUNT;
	private Card selectedCard;
	private boolean isTimeout = false;

	/**
	 * This must run before newGame or setDifficult, because stopGame uses the timer and score
	 * manager created here.
	 */
	public void startGame() {
		_curTimerThread = new MyTimerThread(this, MAX_TIME);
		strategyManager = new StrategyManager();
		strategyManager.init();

		model.initCards(GAME_GROUP_COUNT,GAME_DUP_NUM, GAME_MAP_ROW, GAME_MAP_COL);
		theApp.initControlSize(GAME_MAP_ROW, GAME_MAP_COL);

		curScoreManager = new ScoreManager();
		highscoreManager = HighscoreManager.getInstance();
	}

	// used to judge whether user confirm to start a new game
	private boolean confirmNewGame() {

		if (curStrategy == null)// game is over, no message needed
			return true;

		int button = util.showConfirmMessageBox(Utility
				.getString("TITLE_CONFIRM_NEW_GAME"), Utility
				.getString("CONTENT_CONFIRM_NEW_GAME"));
		if (button == SWT.OK)
			return true;
		else
			return false;
	}

	public String getStatusInfo() {
		String info = Utility.getString("REMAIN_CHANCE") + mixCount;
		info += " " + Utility.getString("CURRENT_SCORE")
				+ curScoreManager.getCurScore();
		return info;
	}

	boolean isCampain = false;

	public void newGame(boolean isCampain) {
		if (!confirmNewGame())// user don't want to do this!
			return;

		stopGame();// stop the current game

		this.isCampain = isCampain;

		if (isCampain) {
			// start the campain with 1st senario
			strategyManager.campainStart();
			curStrategy = strategyManager.campainGetNextSenario();
		} else {
			curStrategy = selectSingleGame();
		}// if single game

		if (curStrategy == null) {
			// possible have error
			System.out.println("No strategy selected!");
		} else {
			// start game now
			initNextScenario(curStrategy);
		}

	}

	// cancel current game
	private void stopGame() {
		// This restores the reshuffle chances. Setting isTimeout below keeps clicks ignored until
		// the timer starts again.
		mixCount = START_MIX_COUNT;

		_curTimerThread.stopFlag = true;
		curStrategy = null;

		isTimeout = true;

		curScoreManager.init();
	}

	public CardStrategy selectSingleGame() {
		return strategyManager.selectStrategy(util.getMainShell());
	}

	// a new start for campain
	private void initNextScenario(CardStrategy strategy) {
		if (curStrategy != null) {
			curStrategy.init(model);
			// ok, the card style is same, then random generate the positions
			model.initCardsPos();
			model.mixCards();

			selectedCard = null;
			isLineDrawing = false;

			availableHints = MAX_HINT_COUNT_FOR_NORMAL;

			// This local counter shadows the field, so the player's chances are not spent here.
			// After six extra mixes the scenario starts even with no path.
			int mixCount = 0;
			while (!model.hasMorePath(SHOW_PATH_MODE_HIDE)) {
				System.out.println("start with no path, mixing...");

				model.mixCards();
				if (mixCount++ > 4)
					break;
			}

			try {
				Utility.runGC();
			} catch (Exception e) {
				e.printStackTrace();
			}
			theApp.showCards();

			_curTimerThread.start();
		}// if!=null
	}

	private boolean isGameWin() {
		return model.isMapCleared();
	}

	private boolean isGameOver() {
		boolean gameOver = false;

		if (isTimeout)
			return true;

		if (!model.hasMorePath(SHOW_PATH_MODE_HIDE)) {

			// Each dead board costs one chance, so 10 left becomes 9. With none left the count
			// stays at 0 and the game ends.
			if (--mixCount < 0) {
				gameOver = true;
				mixCount = 0;
			} else {
				int tryCount = 0;
				boolean ok = false;
				while (!ok) {
					System.out.println("no more path, mixing...");

					model.mixCards();

					ok = model.hasMorePath(SHOW_PATH_MODE_HIDE);
					// The game ends if six mixes still give no path.
					if (tryCount++ > 4)
						break;
				}
				if (!ok) {
					gameOver = true;
				}
			}
		}

		return gameOver;
	}

	void removeCards(Card card1, Card card2) {
		isLineDrawing = false;
		curStrategy.removeCards(card1, card2);
		selectedCard = null;

		if (isGameWin()) {
			doGameWin();
			return;
		}

		if (isGameOver()) {
			doGameOver();
			return;
		}

		// else this round is finished
		theApp.showCards();
	}

	private boolean isLineDrawing = false;

	/**
	 * @param newSelectedCard
	 */
	public void handleClick(Card newSelectedCard) {
		// no action after game over
		if (isTimeout)
			return;

		// Clicks are ignored while a found path is shown, until removeCards clears this flag.
		if (isLineDrawing)
			return;

		if (selectedCard == null) {
			selectedCard = newSelectedCard;
			return;
		} else {
			// same card clicked again, ignore it
			if (selectedCard.getCardId() == newSelectedCard.getCardId()) {
				return;
			}

			// not the 1st click
			if (selectedCard.isSameType(newSelectedCard)) {
				// check if the next move is OK

				curScoreManager.doClick();
				// Only same-type pairs count as a click. A miss keeps the new card selected as the
				// first card of the next pair.
				if (model.hasPath(selectedCard, newSelectedCard,
						SHOW_PATH_MODE_SHOW)) {// found, the line is drawn before removal
					isLineDrawing = true;
				} else {// not found, keep them
					selectedCard = newSelectedCard;
				}
			} else { // not same type, change selected card
				selectedCard = newSelectedCard;
			}
		}
	}

	// show a hint; none on hard, limited on normal
	public void showHint() {
		if (level == OPTION_HARD)
			return;
		if (level == OPTION_NORMAL) {
			// Because of the post-decrement, with 3 hints the first three presses blink a path and
			// later presses only push the count below zero.
			if (availableHints-- > 0) {
				model.hasMorePath(SHOW_PATH_MODE_BLINK);
			}

		} else
			// easy has unlimited hints
			model.hasMorePath(SHOW_PATH_MODE_BLINK);
	}

	private void doGameWin() {
		// go on with next senario
		_curTimerThread.stopFlag = true;
		theApp.showCards();

		// compue time bouns for last time
		int scoreBouns = _curTimerThread.getRemainTime();
		curScoreManager.doTimeBonus(scoreBouns);
		theApp.showCards();

		String strInfo = curStrategy.getWinInfo();
		strInfo += Utility.getString("SCORE_TIME_BONUS") + scoreBouns;
		util.showMessageBox(Utility.getString("TITLE_WIN"), strInfo);

		// Clearing a scenario earns one more reshuffle chance.
		mixCount++;

		String lastStrategyName = curStrategy.getGameName();
		curStrategy = null;
		if (isCampain) {
			curStrategy = strategyManager.campainGetNextSenario();
			if (curStrategy != null)
				initNextScenario(curStrategy);
		}

		// no more campain senario, final win
		if (curStrategy == null) {
			// Score dialog, show hiscore
			curScoreManager.doLifeBonus(mixCount);
			theApp.showCards();

			strInfo = Utility.getString("INFO_WIN");
			strInfo += Utility.getString("FINAL_SCORE")
					+ curScoreManager.getCurScore();

			util.showMessageBox(Utility.getString("TITLE_WIN"), strInfo);

			// only hard mode updates the highscore
			if (level == OPTION_HARD) {
				if (isCampain)
					highscoreManager.updateHighscore(
							HighscoreManager.TYPE_CAMPAIN,
							strategyManager.getCampainName(), curScoreManager
									.getCurScore());
				else
					highscoreManager.updateHighscore(
							HighscoreManager.TYPE_SCENARIO, lastStrategyName,
							curScoreManager.getCurScore());
			}
		}
	}

	private void doGameOver() {
		_curTimerThread.stopFlag = true;
		theApp.showCards();

		long scoreBouns = curScoreManager.doLifeBonus(mixCount);
		String strInfo = curStrategy.getFailInfo();
		strInfo += Utility.getString("SCORE_LIFE_BONUS") + scoreBouns;
		util.showMessageBox(curStrategy.getGameName(), strInfo);

		strInfo = Utility.getString("INFO_FAIL");
		strInfo += Utility.getString("FINAL_SCORE")
				+ curScoreManager.getCurScore();
		util.showMessageBox(Utility.getString("TITLE_FAIL"), strInfo);

		// Unlike a win, a loss updates the highscore at any level.
		if (isCampain)
			highscoreManager.updateHighscore(HighscoreManager.TYPE_CAMPAIN,
					strategyManager.getCampainName(), curScoreManager
							.getCurScore());
		else
			highscoreManager.updateHighscore(HighscoreManager.TYPE_SCENARIO,
					curStrategy.getGameName(), curScoreManager.getCurScore());
		curStrategy = null;
		theApp.showCards();
	}

	/**
	 * OPTION_HARD is the starting level.
	 */
	private int level = OPTION_HARD;
	private int availableHints = MAX_HINT_COUNT_FOR_NORMAL;

	public void setDifficult(int level) {
		if (!confirmNewGame())// user don't want to do this!
			return;

		stopGame();
		// The new level applies from the next game, and the hints are refilled.
		this.level = level;
		availableHints = MAX_HINT_COUNT_FOR_NORMAL;

	}
}
