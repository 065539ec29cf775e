/*
 * Clears a card by sliding the cards to its left in the row one column right.
 */
package quickLink.strategy;

import quickLink.Card;

/**
 when removing a card, the cards left of it in its row move one column right;
*/
public class ShiftRight extends CardStrategy
{
    static String gameName = "ShiftRight";

	public ShiftRight(){}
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
        
        // E.g. colPos 2: indices 3, 2, 1 take 2, 1, 0, walking from the card toward the left edge
        // so each source is read before it is overwritten; column 0 takes index 0, left of the
        // playing columns.
        for (int i = colPos; i >= 0; --i)
		{
			_map[rowPos + 1][i + 1] = _map[rowPos + 1][i];
			if (_map[rowPos + 1][i + 1] != null)
				_map[rowPos + 1][i + 1].setPos(rowPos, i);
		}
		card.set_cleared(true);
	}
}
