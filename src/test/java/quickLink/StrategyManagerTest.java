/*
 * Runs StrategyManager.main beside a Player set to a scenario, captures its printed output, and
 * checks that a ShiftLeft scenario prints a ShiftLeft instance while a null scenario prints null.
 */
package quickLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The stand-alone scenario chooser, started from its own main.
 */
public class StrategyManagerTest {
	private String choose(String scenario) {
		Player player = new Player();
		player.scenario = scenario;
		player.startAnswering();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush sends each println straight into the buffer read below.
		System.setOut(new PrintStream(printed, true));
		try {
			StrategyManager.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main leaves System.out intact.
			System.setOut(out);
			player.display.dispose();
		}
		assertEquals(7, player.offered.size());
		return printed.toString().trim();
	}

	@Test
	public void mainPrintsTheChosenStrategyOrNullAfterCancel() {
		assertTrue(choose("ShiftLeft").startsWith("quickLink.strategy.ShiftLeft@"));
		assertEquals("null", choose(null));
	}
}
