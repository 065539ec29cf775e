/*
 * Clears a card by sliding the cards to its right in the row one column left.
 */
package quickLink.strategy;

import quickLink.Card;

/**
 when removing a card, the cards right of it in its row move one column left;
*/
public class ShiftLeft extends CardStrategy
{
    static String gameName = "ShiftLeft";

	public ShiftLeft(){}
	public String getGameName() 
    {
        return resources.getGameInfo(this.gameName, "NAME");
    }
    public String getGameInfo() 
    {
        return resources.getGameInfo(this.gameName, "INFO");
    }

    public String getWinInfo() 
    {
        return resources.getGameInfo(this.gameName, "WIN");
    }

    public String getFailInfo() 
    {
        return resources.getGameInfo(this.gameName, "FAIL");
    }
	protected void removeCard(Card card)
	{
		int rowPos = card.getRowPos();
        int colPos = card.getColPos();
        
        // E.g. _mapCol 4, colPos 1: indices 2, 3, 4 take 3, 4, 5, so cards at columns 2 and 3 land
        // on 1 and 2, and the last column takes index 5, past the playing columns.
        for (int i = colPos; i < _mapCol; ++i)
        {
			_map[rowPos + 1][i + 1] = _map[rowPos + 1][i + 2];
			if (_map[rowPos + 1][i + 1] != null)
				_map[rowPos + 1][i + 1].setPos(rowPos, i);
		}
		card.set_cleared(true);
	}
}
