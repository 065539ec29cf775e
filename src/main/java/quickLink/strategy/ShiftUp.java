/*
 * Clears a card by sliding the cards below it in its column up one row.
 */
package quickLink.strategy;

import quickLink.Card;

/**
 when removing set<p_i> from area, ShiftCard up from p_i to bottom;
*/
public class ShiftUp extends CardStrategy
{
    static String gameName = "ShiftUp";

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
        
		// Walks down from the card so each cell takes the one below before that is overwritten;
		// the last step reads index _mapRow+1, below the bottom row, into the bottom row.
		for (int i = rowPos; i < _mapRow; ++i)
        {
			_map[i + 1][colPos + 1] = _map[i + 2][colPos + 1];
			if (_map[i + 1][colPos + 1] != null)
				_map[i + 1][colPos + 1].setPos(i, colPos);
		}
		card.set_cleared(true);
	}
}
