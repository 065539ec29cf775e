/*
 * Tests MapModel on small boards drawn as strings. layout builds a model of ten groups of four
 * cards, marks every card cleared, then puts back only the drawn cards at their cells, so the map
 * holds just the drawing and a letter's group index is its distance from 'a'. joined runs hasPath
 * on two cells, and board reads the map back as letters. The strategy checks compare that string
 * after removeCards.
 */
package quickLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quickLink.strategy.CardStrategy;

/**
 * The board's paths, its mixing and the seven removal rules, on small boards.
 */
public class MapModelTest {
	/**
	 * Passed as the show-path mode to hasPath and hasMorePath; the tests look only at the boolean
	 * they return.
	 */
	private static final short HIDE = 2;

	private Shell shell;

	private MapModel model;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
		Utility.getInstance().setMainShell(shell);
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/** A board laid out by rows: a letter is a card of that group, '.' an empty cell. */
	private void layout(String... rows) {
		model = new MapModel(new QucklinkApp());
		// Ten groups of four allow letters a to j, each at most four times; a fifth copy would
		// find no cleared card left and fail on null.
		model.initCards(10, 4, rows.length, rows[0].length());
		Set[] all = model.getAllCards();
		// Clearing all first means undrawn cards count neither for hasMorePath nor for
		// isMapCleared.
		for (int groupId = 0; groupId < all.length; groupId++) {
			Iterator cards = all[groupId].iterator();
			while (cards.hasNext())
				((Card) cards.next()).set_cleared(true);
		}
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[row].length(); col++) {
				if (rows[row].charAt(col) != '.') {
					// Asking for a cleared card picks one not yet placed, and un-clearing it right
					// after keeps the next same letter from picking it again.
					Card card = card(rows[row].charAt(col), true);
					card.set_cleared(false);
					card.setPos(row, col);
					model.getMap()[row + 1][col + 1] = card;
				}
			}
		}
	}

	/** A card of the group, cleared or on the board. */
	private Card card(char group, boolean cleared) {
		Iterator cards = model.getAllCards()[group - 'a'].iterator();
		while (cards.hasNext()) {
			Card card = (Card) cards.next();
			if (card.is_cleared() == cleared)
				return card;
		}
		return null;
	}

	private Card at(int row, int col) {
		return model.getMap()[row + 1][col + 1];
	}

	private boolean joined(int row1, int col1, int row2, int col2) {
		return model.hasPath(at(row1, col1), at(row2, col2), HIDE);
	}

	/** The board as rows of group letters, checking that every card stands where it thinks. */
	private String board() {
		String out = "";
		for (int row = 0; row < model.getMapRow(); row++) {
			for (int col = 0; col < model.getMapCol(); col++) {
				Card card = at(row, col);
				if (card != null) {
					assertFalse(card.is_cleared());
					assertEquals(row, card.getRowPos());
					assertEquals(col, card.getColPos());
				}
				// The letter comes from getImageId, which initCards sets to the group index; rows
				// are joined by '/', with none after the last, so a one-row "a..a" reads back as
				// "a..a".
				out += card == null ? "." : "" + (char) ('a' + card.getImageId());
			}
			out += row < model.getMapRow() - 1 ? "/" : "";
		}
		return out;
	}

	@Test
	public void pathsOfAtMostTwoTurnsOverEmptyCellsAndTheBorder() {
		layout("a..a");
		assertTrue(joined(0, 0, 0, 3));

		layout("a.", "b.", "ba");
		assertTrue(joined(0, 0, 2, 1));

		// only the inner Z of two turns joins these
		layout("a.cd", "e.fg", "h..a");
		// The way found runs along row 0 to column 1, down the empty column 1 to row 2, then along
		// row 2 to the other card.
		assertTrue(joined(0, 0, 2, 3));

		// around through the border
		layout("aba", "cde");
		// The line leaves the board into the border row above, crosses over b and comes back down.
		assertTrue(joined(0, 0, 0, 2));

		// walled in, with the border beyond reach
		layout("bcd.", "eaf.", "ghi.", "...a");
		assertFalse(joined(1, 1, 3, 3));
		// The a pair is the only group with two cards here, so hasMorePath has nothing else to
		// try.
		assertFalse(model.hasMorePath(HIDE));

		// three turns are too many
		layout("a.b", ".cd", "e.a");
		assertFalse(joined(0, 0, 2, 2));
	}

	@Test
	public void removingAPairOpensAPathAndClearingTheLastEndsTheMap() throws Exception {
		layout("cdef", "abba", "ghij");
		assertFalse(joined(1, 0, 1, 3));
		StrategyManager manager = new StrategyManager();
		manager.init();
		CardStrategy simple = manager.getStrategy("Simple");
		simple.init(model);
		// The two b cards are removed directly, with no path check, which empties their cells and
		// opens row 1.
		simple.removeCards(at(1, 1), at(1, 2));
		assertTrue(joined(1, 0, 1, 3));
		assertTrue(model.hasMorePath(HIDE));

		layout("a..a");
		// layout made a new model, so the strategy is pointed at it again before use.
		simple.init(model);
		assertFalse(model.isMapCleared());
		simple.removeCards(at(0, 0), at(0, 3));
		assertTrue(model.isMapCleared());
	}

	@Test
	public void cardsGoBackAndMixWhereTheMapSaysTheyAre() throws Exception {
		model = new MapModel(new QucklinkApp());
		// Six groups of four are 24 cards on a 4 by 6 board, so initCardsPos fills every cell.
		model.initCards(6, 4, 4, 6);
		model.initCardsPos();
		assertEquals(24, board().replace("/", "").replace(".", "").length());
		at(0, 0).set_cleared(true);
		// Clearing a card and emptying its cell by hand matches what a removal leaves.
		model.getMap()[1][1] = null;

		model.mixCards();
		String mixed = board();
		assertEquals(23, mixed.replace("/", "").replace(".", "").length());
		// mixCards moves only uncleared cards, and only among the cells they held, so the emptied
		// first cell stays empty.
		assertEquals('.', mixed.charAt(0));

		model.initCardsPos();
		assertEquals(24, board().replace("/", "").replace(".", "").length());
	}

	@Test
	public void eachStrategyMovesTheRemainingCardsItsOwnWay() throws Exception {
		// The removed cards are the d in column 0 and the f in column 4; in ShiftUp, for example,
		// the g below the gap in column 0 rises to row 1 and leaves row 2 empty.
		String[][] rules = { { "Simple", "aabbcc/.dee.f/gghhii" },
				{ "ShiftUp", "aabbcc/gdeeif/.ghh.i" },
				{ "ShiftDown", ".abb.c/adeecf/gghhii" },
				{ "ShiftLeft", "aabbcc/deef../gghhii" },
				{ "ShiftRight", "aabbcc/..deef/gghhii" },
				{ "GoBorderHorizon", "aabbcc/de..ef/gghhii" },
				{ "GoCenterHorizon", "aabbcc/.deef./gghhii" } };
		StrategyManager manager = new StrategyManager();
		manager.init();
		for (int i = 0; i < rules.length; i++) {
			layout("aabbcc", "ddeeff", "gghhii");
			CardStrategy strategy = manager.getStrategy(rules[i][0]);
			assertNotNull(rules[i][0], strategy);
			strategy.init(model);
			// Both cards are taken before removal, since the strategy may move others into their
			// cells.
			Card first = at(1, 0);
			Card second = at(1, 4);
			strategy.removeCards(first, second);
			assertTrue(first.is_cleared() && second.is_cleared());
			// board also checks each card's own row and column against its cell, so a card moved
			// in the map but not in its own position fails here.
			assertEquals(rules[i][0], rules[i][1], board());
		}
	}
}
