/*
 * Base for rules that clear a pair of cards from a grid; init must run before removeCards, which
 * hands each card to the subclass's removeCard.
 */
package quickLink.strategy;

import java.util.Set;

import quickLink.Card;
import quickLink.MapModel;
import quickLink.Utility;

public abstract class CardStrategy
{
	Set[] _allCards;
	Card[][] _map;
    
    int _mapRow;
    int _mapCol;
	
	static Utility resources = Utility.getInstance();
    static String gameName = "Default";
	
	/**
	 * Static fields are not overridden, so these getters read the "Default" name; subclasses
	 * redeclare them to use their own.
	 */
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
    public void init(MapModel model)
	{
		this._allCards = model.getAllCards();
		this._map = model.getMap();
        this._mapRow = model.getMapRow();
        this._mapCol = model.getMapCol();
	}
    public void removeCards(Card preCard, Card curCard)
	{
		// preCard goes first; its removal may shift curCard and reset its position before curCard
		// is read.
		this.removeCard(preCard);
		this.removeCard(curCard);
	}
    protected abstract void removeCard(Card card);	
}
