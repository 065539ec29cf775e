/*
 * Keeps a running score: each click adds 20, a time bonus adds its given amount, and each
 * remaining life adds 50.
 */
package quickLink;

public class ScoreManager {
	long curScore = 0;
	
	void init() {
		curScore = 0;
	}
	
	long getCurScore()
	{
		return curScore;
	}

	void doClick() {
		curScore += 20;
	}

	long doTimeBonus(long scoreBouns) {
		curScore += scoreBouns;
		
		return scoreBouns;
	}

	long doLifeBonus(int remainLife) {
		long bonus = remainLife * 50;
		curScore += bonus;
		
		return bonus;
	}
}
