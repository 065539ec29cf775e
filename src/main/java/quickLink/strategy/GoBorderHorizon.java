/*
 * Clears a card and closes the gap toward the nearer side border: cards between it and the row's
 * center slide one column outward, and the innermost cell of that half is emptied.
 */
package quickLink.strategy;

import quickLink.Card;

/**
 when removing a card, the cards between it and the center of its row move one step towards the nearer side border;
*/
public class GoBorderHorizon extends CardStrategy
{
    static String gameName = "GoBorderHorizon";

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
        
        // Left half, e.g. _mapCol 6, colPos 0: indices 1 and 2 take 2 and 3, then index 3 (logical
        // column 2) becomes null.
        if (colPos < _mapCol / 2)
		{
			for (int i = colPos; i < _mapCol / 2 - 1; ++i)
			{
				_map[rowPos + 1][i + 1] = _map[rowPos + 1][i + 2];
				if (_map[rowPos + 1][i + 1] != null)
					_map[rowPos + 1][i + 1].setPos(rowPos, i);
			}
			_map[rowPos + 1][_mapCol / 2] = null;
			
		}
        // Right half, e.g. colPos 5: indices 6 and 5 take 5 and 4, then index 4 (logical column 3)
        // becomes null; grid index is logical plus one.
        if (colPos >= _mapCol / 2)
		{
			for (int i = colPos; i >= _mapCol / 2 + 1; --i)
			{
				_map[rowPos + 1][i + 1] = _map[rowPos + 1][i];
				if (_map[rowPos + 1][i + 1] != null)
					_map[rowPos + 1][i + 1].setPos(rowPos, i);
			}
			_map[rowPos + 1][_mapCol / 2 + 1] = null;
			
		}
		card.set_cleared(true);
	}
}
