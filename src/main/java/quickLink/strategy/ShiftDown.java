/*
 * Clears a card by sliding every card above it in its column down one row.
 */
package quickLink.strategy;

import quickLink.Card;

/**
 when removing a card, the cards above it in its column move one row down;
*/
public class ShiftDown extends CardStrategy
{
    static String gameName = "ShiftDown";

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
        
        // Grid index is logical position plus one; going upward from the card, each cell takes the
        // one above before that is overwritten, the last step copies index 0, above the top row,
        // into row 0, and setPos records the new logical row.
        for (int i = rowPos; i >= 0; --i)
        {
			_map[i + 1][colPos + 1] = _map[i][colPos + 1];
			if (_map[i + 1][colPos + 1] != null)
				_map[i + 1][colPos + 1].setPos(i, colPos);
		}
		
		card.set_cleared(true);
	}
}
