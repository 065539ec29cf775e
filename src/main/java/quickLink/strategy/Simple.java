/*
 * Clears a card by emptying its own grid cell, leaving all other cards in place.
 */
package quickLink.strategy;

import quickLink.Card;

public class Simple extends CardStrategy
{
    static String gameName = "Simple";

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
        
		// The grid is offset by one, so logical (row, col) lives at [row+1][col+1]; no setPos
		// calls are needed since nothing moves.
		_map[rowPos + 1][colPos + 1] = null;
		card.set_cleared(true);
	}
}
