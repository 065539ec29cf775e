package quickLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The board: the cards, kept per group, and the map of their places. A card at logical (row, col)
 * stands at map[row + 1][col + 1]; the ring of border cells all round stays empty.
 */
public class MapModel {
	private final static short DIRECTION_HORIZON = 0;
	private final static short DIRECTION_VERTICAL = 1;

	private QucklinkApp app;

	int groupCount = 0;

	private int mapRow;

	private int mapCol;

	private Set[] allCards;

	private Card[][] map;

	MapModel(QucklinkApp app) {
		this.app = app;
	}

	/**
	 * Makes groupCount * dupNum cards; the group index is the picture of its cards.
	 */
	void initCards(int groupCount, int dupNum, int mapRow, int mapCol) {
		this.groupCount = groupCount;
		this.mapRow = mapRow;
		this.mapCol = mapCol;
		map = new Card[mapRow + 2][mapCol + 2];
		allCards = new Set[groupCount];

		int cardId = 0;
		for (int groupId = 0; groupId < groupCount; groupId++) {
			allCards[groupId] = new HashSet();
			for (int i = 0; i < dupNum; i++) {
				allCards[groupId].add(new Card(groupId, cardId++, app.controller));
			}
		}
	}

	public Set[] getAllCards() {
		return allCards;
	}

	public Card[][] getMap() {
		return map;
	}

	public int getMapRow() {
		return mapRow;
	}

	public int getMapCol() {
		return mapCol;
	}

	/**
	 * Puts every card back on the board, uncleared, row by row. The strategies keep a reference to
	 * the map, so it is emptied in place rather than made anew.
	 */
	void initCardsPos() {
		for (int row = 0; row < mapRow + 2; row++) {
			for (int col = 0; col < mapCol + 2; col++) {
				map[row][col] = null;
			}
		}

		int pos = 0;
		for (int groupId = 0; groupId < groupCount; groupId++) {
			Iterator cardIter = allCards[groupId].iterator();
			while (cardIter.hasNext()) {
				Card curCard = (Card) cardIter.next();
				curCard.setPos(pos / mapCol, pos % mapCol);
				map[pos / mapCol + 1][pos % mapCol + 1] = curCard;
				curCard.set_cleared(false);
				pos++;
			}
		}
	}

	/**
	 * The uncleared cards trade places at random among the cells they hold.
	 */
	void mixCards() {
		List cards = new ArrayList();
		for (int groupId = 0; groupId < groupCount; groupId++) {
			Iterator cardIter = allCards[groupId].iterator();
			while (cardIter.hasNext()) {
				Card curCard = (Card) cardIter.next();
				if (!curCard.is_cleared())
					cards.add(curCard);
			}
		}

		int[] rows = new int[cards.size()];
		int[] cols = new int[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			rows[i] = ((Card) cards.get(i)).getRowPos();
			cols[i] = ((Card) cards.get(i)).getColPos();
		}

		Collections.shuffle(cards);
		for (int i = 0; i < cards.size(); i++) {
			Card curCard = (Card) cards.get(i);
			curCard.setPos(rows[i], cols[i]);
			map[rows[i] + 1][cols[i] + 1] = curCard;
		}
	}

	/**
	 * Looks for a line of at most three straight segments from one card to the other over empty
	 * cells and the border, and hands the one it finds to the app in the shape that showPath draws:
	 * horizontal along from's row to column keyPos, down that column to to's row, then along it;
	 * vertical with rows and columns swapped.
	 */
	boolean hasPath(Card from, Card to, short showPathMode) {
		int fromRow = from.getRowPos();
		int fromCol = from.getColPos();
		int toRow = to.getRowPos();
		int toCol = to.getColPos();

		for (int keyPos = -1; keyPos <= mapCol; keyPos++) {
			if (isPathEmpty(new int[] { fromRow, fromRow, toRow, toRow },
					new int[] { fromCol, keyPos, keyPos, toCol })) {
				app.showPath(showPathMode, from, to, DIRECTION_HORIZON, keyPos);
				return true;
			}
		}

		for (int keyPos = -1; keyPos <= mapRow; keyPos++) {
			if (isPathEmpty(new int[] { fromRow, keyPos, keyPos, toRow },
					new int[] { fromCol, fromCol, toCol, toCol })) {
				app.showPath(showPathMode, from, to, DIRECTION_VERTICAL, keyPos);
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks from the first corner to the last one cell at a time; every cell on the way must be
	 * empty but the last, which holds the target card. So a line that runs over either card before
	 * its end is refused.
	 */
	private boolean isPathEmpty(int[] rows, int[] cols) {
		int steps = 0;
		for (int i = 1; i < rows.length; i++) {
			steps += Math.abs(rows[i] - rows[i - 1]) + Math.abs(cols[i] - cols[i - 1]);
		}

		int row = rows[0];
		int col = cols[0];
		for (int i = 1; i < rows.length; i++) {
			while (row != rows[i] || col != cols[i]) {
				row += Integer.signum(rows[i] - row);
				col += Integer.signum(cols[i] - col);
				if (--steps > 0 && map[row + 1][col + 1] != null)
					return false;
			}
		}
		return true;
	}

	/**
	 * True when two uncleared cards of one group can be joined; the first pair found is shown in
	 * the given mode.
	 */
	boolean hasMorePath(short showPathMode) {
		for (int groupId = 0; groupId < groupCount; groupId++) {
			Object[] cards = allCards[groupId].toArray();
			for (int i = 0; i < cards.length; i++) {
				for (int j = i + 1; j < cards.length; j++) {
					Card from = (Card) cards[i];
					Card to = (Card) cards[j];
					if (!from.is_cleared() && !to.is_cleared()
							&& hasPath(from, to, showPathMode))
						return true;
				}
			}
		}
		return false;
	}

	boolean isMapCleared() {
		for (int groupId = 0; groupId < groupCount; groupId++) {
			Iterator cardIter = allCards[groupId].iterator();
			while (cardIter.hasNext()) {
				if (!((Card) cardIter.next()).is_cleared())
					return false;
			}
		}
		return true;
	}
}
