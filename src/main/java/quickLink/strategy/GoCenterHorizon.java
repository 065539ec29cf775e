/*
 * Clears a card and closes the gap toward the row's center: in the left half the cards on its left
 * slide one column right, in the right half the cards on its right slide one column left.
 */
package quickLink.strategy;

import quickLink.Card;

/**
 when removing a card, the cards between it and the side border of its row move one step towards the center;
*/
public class GoCenterHorizon extends CardStrategy
{
    static String gameName = "GoCenterHorizon";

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
        
        // With _mapCol 6 the halves split at 3: columns 0 to 2 use this branch, 3 to 5 the next;
        // each loop's last read comes from outside the playing columns (index 0 or _mapCol+1) and
        // fills the vacated end cell.
        if (colPos < _mapCol / 2)
		{
			for (int i = colPos; i >= 0; --i)
			{
				_map[rowPos + 1][i + 1] = _map[rowPos + 1][i];
				if (_map[rowPos + 1][i + 1] != null)
					_map[rowPos + 1][i + 1].setPos(rowPos, i);
			}
			
		}
        if (colPos >= _mapCol / 2)
		{
			for (int i = colPos; i < _mapCol; ++i)
			{
				_map[rowPos + 1][i + 1] = _map[rowPos + 1][i + 2];
				if (_map[rowPos + 1][i + 1] != null)
					_map[rowPos + 1][i + 1].setPos(rowPos, i);
			}
			
		}
		card.set_cleared(true);
	}
}
