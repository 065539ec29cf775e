/*
 * Plays the game end to end through Player, which starts QucklinkApp.main, runs a script in its
 * event loop, answers each box and dialog, and keeps their texts. Before every test the saved high
 * scores are deleted. Scores are read back from the texts of messages and from the status label,
 * and they are checked against sums built from what was played: pairs clicked, time bonuses and
 * remaining chances. Two tests load the game from a copied folder and from a jar to check that it
 * starts there too.
 */
package quickLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the game, played from QucklinkApp.main through its menu, its cards and key C.
 */
public class QucklinkAppTest {
	private static final String[] CAMPAIN = { "Simple", "ShiftUp", "ShiftDown", "ShiftLeft",
			"ShiftRight", "GoBorderHorizon", "GoCenterHorizon" };

	private Player player = new Player();

	@Before
	public void forgetHighscores() throws Exception {
		Player.freshHighscores();
	}

	/**
	 * Builds the status label's text; at the start of a game, status(10, 0) is the chances label
	 * followed by 10, a space, the score label and 0.
	 */
	private static String status(int chances, long score) {
		return Utility.getString("REMAIN_CHANCE") + chances + " " + Utility.getString("CURRENT_SCORE")
				+ score;
	}

	private static long number(String text, String key) {
		// Takes the text just after the given label and keeps its leading digits, so a label
		// followed by "612 points" gives 612.
		String rest = text.substring(text.indexOf(Utility.getString(key)) + Utility.getString(key).length());
		return Long.parseLong(rest.split("\\D")[0]);
	}

	@Test
	public void startOpensTheWindowWithMenuStatusTimeAndCards() throws Exception {
		player.play(() -> {
			assertEquals(Utility.getString("TITLE_MAIN"), player.shell.getText());
			assertEquals(2, player.shell.getMenuBar().getItemCount());
			assertEquals(status(10, 0), player.status());
			// The progress bar is expected to be 600 wide, the value the easy level keeps in the
			// hint test.
			assertEquals(17 * 40 - 80, player.app.progressBar.getBounds().width);
			// 144 cards fill the 9 by 16 board exactly.
			assertEquals(144, player.cards(false).size());
			assertEquals(9, player.model.getMapRow());
			assertEquals(16, player.model.getMapCol());
			// no hiscore.dat: the defaults stand
			HighscoreManager.ScoreInfo best = (HighscoreManager.ScoreInfo) HighscoreManager.getInstance().highscoreListCampain.get(0);
			assertEquals(10000, best.score);
		});
	}

	/** Starts main with the game's classes and files read from the given place, and tells what it found. */
	private static String startFrom(Path place) throws Exception {
		// For quickLink classes the loader looks in the given place before asking its parent;
		// without this the parent would supply the test's own classes and the start would prove
		// nothing about the copy.
		ClassLoader installed = new URLClassLoader(new URL[] { place.toUri().toURL() },
				QucklinkAppTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> found = findLoadedClass(name);
					if (found == null && name.startsWith("quickLink."))
						found = findClass(name);
					return found != null ? found : super.loadClass(name, resolve);
				}
			}

			// Resources too are looked up in the copy first, so pictures and texts are read from
			// the folder or the jar under test.
			public URL getResource(String name) {
				URL found = findResource(name);
				return found != null ? found : super.getResource(name);
			}
		};
		final Display display = Display.getDefault();
		final String[] found = new String[1];
		// Runs once main's event loop is going; it counts the strategies the controller registered
		// and the buttons that show a picture.
		display.asyncExec(() -> {
			if (display.getShells().length == 0)
				return; // main failed, and display.dispose runs this
			Shell shell = display.getShells()[0];
			try {
				TypedListener key = (TypedListener) shell.getListeners(SWT.KeyDown)[0];
				Object controller = Player.field(Player.field(key.getEventListener(), "app"), "controller");
				Object manager = Player.field(controller, "strategyManager");
				found[0] = ((Map) Player.field(manager, "strategyClassMap")).size() + " strategies";
			} catch (Exception e) {
				found[0] = e.toString();
			}
			int pictures = 0;
			Control[] children = shell.getChildren();
			for (int i = 0; i < children.length; i++)
				if (children[i] instanceof Button && ((Button) children[i]).getImage() != null)
					pictures++;
			found[0] += ", " + pictures + " pictures";
			// Closing the window lets main return, so the invoke call below ends.
			shell.close();
		});
		try {
			installed.loadClass("quickLink.QucklinkApp").getMethod("main", String[].class).invoke(null,
					(Object) new String[0]);
		} finally {
			// A disposed display lets the next startFrom or test make a new default display.
			display.dispose();
		}
		return found[0];
	}

	@Test
	public void startsFromAFolderWithASpaceInItsNameAndFromAJar() throws Exception {
		Path classes = Paths.get(QucklinkApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The folder sits beside the compiled classes, and its prefix has spaces in it.
		Path folder = Files.createTempDirectory(classes.getParent(), "installed here ");
		// Files.walk lists each directory before its contents, so every directory is copied before
		// the files that go in it; the first entry is the classes folder itself, whose relative
		// name is empty.
		Object[] files = Files.walk(classes).toArray();
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("quickLink.jar")))) {
			for (int i = 0; i < files.length; i++) {
				Path file = (Path) files[i];
				String name = classes.relativize(file).toString();
				Files.copy(file, folder.resolve("classes").resolve(name));
				if (name.isEmpty())
					continue;
				// A directory entry in a jar gets a trailing slash.
				jar.putNextEntry(new JarEntry(Files.isDirectory(file) ? name + "/" : name));
				if (!Files.isDirectory(file))
					Files.copy(file, jar);
			}
		}
		assertEquals("7 strategies, 144 pictures", startFrom(folder.resolve("classes")));
		assertEquals("7 strategies, 144 pictures", startFrom(folder.resolve("quickLink.jar")));
	}

	@Test
	public void campaignPlaysTheSevenScenariosInTurnWithBonuses() throws Exception {
		player.play(() -> {
			player.menu("MENU_CAMPAIN");
			player.waitForScenario("Simple");
			// a new game while one runs asks first; Enter answers Cancel, and the game goes on
			Card[] pair = player.pair(true, null);
			Player.click(pair[0].getControl());
			player.menu("MENU_CAMPAIN");
			player.waitForMessage(Utility.getString("CONTENT_CONFIRM_NEW_GAME"));
			Player.click(pair[1].getControl());
			player.waitFor("the pair to go", () -> pair[1].is_cleared());
			long timeBonus = 0;
			// The first scenario's info box was already waited for above, so each pass waits only
			// from the second scenario on.
			for (int i = 0; i < CAMPAIN.length; i++) {
				if (i > 0) {
					player.waitForScenario(CAMPAIN[i]);
					assertEquals(144, player.cards(false).size());
				}
				player.winBoard();
				String win = player.waitForMessage(Utility.getGameInfo(CAMPAIN[i], "WIN"));
				// Each win message holds that scenario's time bonus, summed here for the final
				// score.
				timeBonus += number(win, "SCORE_TIME_BONUS");
			}
			String last = player.waitForMessage(Utility.getString("INFO_WIN"));
			// eight pairs clicked, the time bonuses, and 50 a chance: 10 and one per scenario
			assertEquals(8 * 20 + timeBonus + 17 * 50, number(last, "FINAL_SCORE"));
			// The seven bonuses must average more than 590.
			assertTrue(timeBonus > 7 * 590);
			// Two messages per scenario, the info and the win box, plus the new-game question and
			// the final win.
			assertEquals(2 + 2 * 7, player.messages.size());
			// below the lowest campaign entry: no name is asked
			player.pause(500);
			assertTrue(player.table.isEmpty());
		});
	}

	@Test
	public void singleScenarioPlaysTheChosenOneAndCancelPlaysNone() throws Exception {
		player.play(() -> {
			// null makes Player press Cancel in the chooser, and "" makes it press OK with no
			// scenario picked; neither starts a game, so no message appears.
			player.scenario = null;
			player.menu("MENU_SCENARIO");
			player.scenario = "";
			player.menu("MENU_SCENARIO");
			player.pause(500);
			assertTrue(player.messages.isEmpty());
			List<String> offered = new ArrayList<String>(player.offered);
			Collections.sort(offered);
			// The chooser opened twice, so every campaign scenario should have been offered twice.
			List<String> all = new ArrayList<String>(Arrays.asList(CAMPAIN));
			all.addAll(Arrays.asList(CAMPAIN));
			Collections.sort(all);
			assertEquals(all, offered);
			// with no game, a joined pair stays
			Card[] pair = player.pair(true, null);
			Player.click(pair[0].getControl());
			Player.click(pair[1].getControl());
			player.pause(300);
			assertFalse(pair[1].is_cleared());

			// With the name set, Player selects that radio button and presses OK.
			player.scenario = "ShiftUp";
			player.menu("MENU_SCENARIO");
			player.waitForScenario("ShiftUp");
			Card[] next = player.pair(true, null);
			Player.click(next[0].getControl());
			Player.click(next[1].getControl());
			player.waitFor("the pair to go", () -> next[0].is_cleared() && next[1].is_cleared());
		});
	}

	@Test
	public void matchingDrawsThePathThenRemovesThePair() throws Exception {
		player.play(() -> {
			player.menu("MENU_CAMPAIN");
			player.waitForScenario("Simple");
			// The joined pair is of a different picture than the blocked one, so clicking it after
			// the blocked pair starts a new selection.
			Card[] blocked = player.pair(false, null);
			Card[] joined = player.pair(true, blocked[0]);

			Player.click(blocked[0].getControl());
			Player.click(blocked[1].getControl());
			player.pause(300);
			// Same picture but no path: the pair stays on the board.
			assertFalse(blocked[0].is_cleared() || blocked[1].is_cleared());

			// a card of another picture becomes the selection
			List<Control> before = Arrays.asList(player.shell.getChildren());
			Player.click(joined[0].getControl());
			Player.click(joined[1].getControl());
			// Right after the second click the pair is still there; only the line has been drawn,
			// and the removal follows later.
			assertFalse(joined[0].is_cleared() || joined[1].is_cleared());
			// the line starts at the centre of the first card
			Rectangle from = joined[0].getControl().getBounds();
			boolean drawn = false;
			Control[] after = player.shell.getChildren();
			for (int i = 0; i < after.length; i++)
				drawn |= !before.contains(after[i])
						&& after[i].getBounds().contains(from.x + 20, from.y + 20);
			assertTrue(drawn);

			player.waitFor("the pair to go", () -> joined[0].is_cleared() && joined[1].is_cleared());
			// both same-picture clicks score
			assertEquals(status(10, 40), player.status());
			assertFalse(blocked[0].is_cleared());
		});
	}

	@Test
	public void hintsAndTimeFollowTheLevel() throws Exception {
		String[] levels = { "MENU_HARD", "MENU_NORMAL", "MENU_EASY" };
		// Out of four presses of C, hard draws no hint, normal draws three and easy four.
		int[] hints = { 0, 3, 4 };
		// the bar counts down in steps of 2 seconds; easy has no limit
		int[] progress = { 596, 596, 600 };
		for (int i = 0; i < levels.length; i++) {
			final String level = levels[i];
			// play disposes the display at its end, so each level gets a new Player and a new
			// start of main.
			final Player player = new Player();
			final int[] shown = new int[1];
			player.play(() -> {
				player.menu(level);
				player.menu("MENU_CAMPAIN");
				player.waitForScenario("Simple");
				for (int j = 0; j < 4; j++)
					if (player.hint() > 0)
						shown[0]++;
				player.pause(2500);
				// The two counts share one number; on normal, three hints and a bar at 596 give 3
				// + 5960 = 5963.
				shown[0] += 10 * player.app.progressBar.getSelection();
			});
			assertEquals(level, hints[i] + 10 * progress[i], shown[0]);
		}
	}

	@Test
	public void timeRunningOutEndsTheGameWithANewRecord() throws Exception {
		player.play(() -> {
			player.scenario = "Simple";
			player.menu("MENU_SCENARIO");
			player.waitForScenario("Simple");
			Object timer = Player.field(player.app.controller, "_curTimerThread");
			// Setting the timer thread's remaining time to zero makes the time run out at once.
			Player.setField(timer, "remainTime", 0);
			player.waitForMessage(Utility.getGameInfo("Simple", "FAIL"));
			String fail = player.waitForMessage(Utility.getString("INFO_FAIL"));
			// Nothing was matched, so the final score is ten chances at 50.
			assertEquals(10 * 50, number(fail, "FINAL_SCORE"));
			// Player typed a name into the record prompt; the table then shows it with the score
			// of 500.
			player.waitFor("the table", () -> player.table.contains("Tester"));
			assertTrue(player.table.contains("500"));

			Card[] pair = player.pair(true, null);
			Player.click(pair[0].getControl());
			Player.click(pair[1].getControl());
			player.pause(300);
			// Once the game is over, a joined pair is no longer taken.
			assertFalse(pair[1].is_cleared());
		});
	}

	/** Leaves a pair and two groups crossed in a corner, which no path joins, and takes the pair. */
	private void takePairBeforeDeadCorner(int group) {
		Card[] a = (Card[]) player.model.getAllCards()[group].toArray(new Card[0]);
		Card[] b = (Card[]) player.model.getAllCards()[group + 1].toArray(new Card[0]);
		Card[] c = (Card[]) player.model.getAllCards()[group + 2].toArray(new Card[0]);
		List<Card> kept = Arrays.asList(a[0], a[1], b[0], b[1], c[0], c[1]);
		player.clearAllBut(kept);
		for (int i = 0; i < kept.size(); i++)
			player.model.getMap()[kept.get(i).getRowPos() + 1][kept.get(i).getColPos() + 1] = null;
		player.place(a[0], 0, 0);
		player.place(c[0], 0, 1);
		player.place(c[1], 1, 0);
		// The a cards stand on one diagonal of the corner and the c cards on the other, so every
		// line from one a to the other runs into a c card.
		player.place(a[1], 1, 1);
		player.place(b[0], 5, 5);
		player.place(b[1], 5, 6);
		assertFalse(player.model.hasPath(a[0], a[1], (short) 2));
		Player.click(b[0].getControl());
		Player.click(b[1].getControl());
		// Taking the b pair leaves only the crossed corner, which the game must then handle as a
		// dead board.
		player.waitFor("the pair to go", () -> b[1].is_cleared());
	}

	@Test
	public void deadBoardIsMixedForAChanceAndEndsTheGameWithNone() throws Exception {
		player.play(() -> {
			player.menu("MENU_CAMPAIN");
			player.waitForScenario("Simple");
			takePairBeforeDeadCorner(0);
			// One chance was spent on the mix and one pair was scored.
			assertEquals(status(9, 20), player.status());
			assertTrue(player.model.hasMorePath((short) 2));
			assertEquals(4, player.cards(false).size());

			// With no mixes left, the next dead board ends the game.
			Player.setField(player.app.controller, "mixCount", 0);
			takePairBeforeDeadCorner(3);
			player.waitForMessage(Utility.getGameInfo("Simple", "FAIL"));
			player.waitForMessage(Utility.getString("INFO_FAIL"));
		});
	}

	@Test
	public void singleWinOnHardAddsTheLifeBonusAndAsksForTheRecord() throws Exception {
		player.play(() -> {
			player.scenario = "ShiftDown";
			player.menu("MENU_SCENARIO");
			player.waitForScenario("ShiftDown");
			player.winBoard();
			String win = player.waitForMessage(Utility.getGameInfo("ShiftDown", "WIN"));
			String last = player.waitForMessage(Utility.getString("INFO_WIN"));
			// One pair, the time bonus, and eleven chances: ten and one for the won scenario.
			long score = 20 + number(win, "SCORE_TIME_BONUS") + 11 * 50;
			assertEquals(score, number(last, "FINAL_SCORE"));
			player.waitFor("the table", () -> player.table.contains("Tester"));
			assertTrue(player.table.contains("" + score));
			assertTrue(player.table.contains(Utility.getGameInfo("ShiftDown", "NAME")));
		});
	}

	@Test
	public void highscoreTableAndExitSaveTheRecordsForTheNextStart() throws Exception {
		player.play(() -> {
			player.menu("MENU_HIGHSCORE");
			player.waitFor("the table", () -> !player.table.isEmpty());
			// The default table lists six entries under a single name.
			assertEquals(6, Collections.frequency(player.table, "Robin Hale"));
			HighscoreManager.getInstance().updateHighscore(HighscoreManager.TYPE_CAMPAIN,
					"Viva the Queen", 12345);
			// Exit closes the window, and main then saves the high scores.
			player.menu("MENU_EXIT");
		});
		assertTrue(new File(HighscoreManager.SCORE_FILE_NAME).exists());

		// Dropping the loaded table makes the next start read the saved file.
		Player.newHighscoreManager();
		final Player next = new Player();
		next.play(() -> {
			next.menu("MENU_HIGHSCORE");
			next.waitFor("the table", () -> next.table.contains("Tester"));
			assertTrue(next.table.contains("12345"));
			// The new campaign record has pushed one default entry out of the table.
			assertEquals(5, Collections.frequency(next.table, "Robin Hale"));
		});
	}
}
