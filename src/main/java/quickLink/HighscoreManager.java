/*
 * Keeps two high-score tables of three entries, one for campaigns and one for single scenarios,
 * and persists them with Java serialization to hiscore.dat in the working directory. getInstance
 * builds the single instance on first use: initDefault fills each table with three default entries
 * and creates the comparator, then loadHighscore appends the stored records, sorts by score
 * descending and trims back to three. updateHighscore admits a score that beats the last entry,
 * asks for the player's name, and shows both tables. The dialogs run their own event loop, so each
 * call blocks until the dialog is closed.
 */
package quickLink;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @explain handle highscore managment
 * 
 */
public class HighscoreManager {
	/**
	 * Supplies every dialog title and label text by key.
	 */
	static ResourceBundle resources = ResourceBundle.getBundle("quickLink");

	public static final String SCORE_FILE_NAME = "hiscore.dat";
	/**
	 * Table length used by loading, saving, display and trimming alike.
	 */
	public static final short HIGHSCORE_COUNT = 3;

	public static final short TYPE_CAMPAIN = 1;
	public static final short TYPE_SCENARIO = 2;

	/**
	 * Lists of ScoreInfo kept sorted from highest to lowest score.
	 */
	List highscoreListCampain = new ArrayList();
	List highscoreListSenario = new ArrayList();

	/**
	 * @explain data structure to record highscore info
	 * 
	 */
	class ScoreInfo implements Serializable {
		short type;
		String mapName;
		String playerName;
		long score;

		ScoreInfo(short type, String mapMame, String playerName, long score) {
			this.type = type;
			this.mapName = mapMame;
			this.playerName = playerName;
			this.score = score;
		}

		/**
		 * Writes the fields as short, map name, player name, long; readObject must read them back
		 * in this same order.
		 */
		private void writeObject(ObjectOutputStream s) throws IOException {
			s.writeShort(type);
			s.writeObject(mapName);
			s.writeObject(playerName);
			s.writeLong(score);
		}

		/**
		 * 
		 * Reconstitute the score record from a stream (that is, deserialize
		 * it).
		 */
		private void readObject(ObjectInputStream s) throws IOException,
				ClassNotFoundException {
			type = s.readShort();
			mapName = (String) s.readObject();
			this.playerName = (String) s.readObject();
			this.score = s.readLong();
		}

		/**
		 * Only TYPE_CAMPAIN gets the campaign prefix; any other type prints as a scenario.
		 */
		public String toString() {
			String out;
			if (type == TYPE_CAMPAIN)
				out = "Campain:";
			else
				out = "Senario:";

			out += mapName + " by player:" + playerName + " with score:"
					+ score;
			return out;
		}
	}

	// get the parent object
	Shell parent = null;
	
	/**
	 * Shell that becomes the parent of the score and name dialogs.
	 */
	public void setParent(Shell parent) {
		this.parent = parent;
	}

	private HighscoreManager() {
		// Must come before loading, because loading sorts with the comparator created here and the
		// defaults fill any slots the file lacks.
		initDefault();
		loadHighscore();
	}

	private static HighscoreManager singleton = null;

	static HighscoreManager getInstance() {
		if (singleton == null)
			singleton = new HighscoreManager();

		return singleton;
	}

	private void initDefault() {
		// The three defaults mean every table always has at least HIGHSCORE_COUNT entries, which
		// get(rank) and get(listSize - 1) rely on.
		for (int i = 0; i < HIGHSCORE_COUNT; i++) {
			highscoreListCampain.add(new ScoreInfo(TYPE_CAMPAIN,
					"Viva the Queen", "Robin Hale", 10000));
			highscoreListSenario.add(new ScoreInfo(TYPE_SCENARIO,
					"Simple Task", "Robin Hale", 20));
		}
		scoreComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				// Subtracting o1 from o2 sorts descending: comparing a 20 entry with a 10000 entry
				// gives 9980, so 1, and 10000 comes first. Only the sign is kept, so a long
				// difference is never cut to int.
				long difference = ((ScoreInfo) o2).score - ((ScoreInfo) o1).score;
				int ret = 0;
				if (difference > 0)
					ret = 1;
				else if (difference < 0)
					ret = -1;
				return ret;
			}
		};

	}

	private void loadHighscore() {
		try (FileInputStream in = new FileInputStream(SCORE_FILE_NAME);
				ObjectInputStream s = new ObjectInputStream(in)) {

			ScoreInfo info;
			int i;
			// Reads up to three campaign records, then up to three scenario records, in the same
			// order saveHighscore writes them.
			for (i = 0; i < HIGHSCORE_COUNT; i++) {
				info = (ScoreInfo) s.readObject();
				if (info == null)
					break;
				highscoreListCampain.add(info);
			}
			for (i = 0; i < HIGHSCORE_COUNT; i++) {
				info = (ScoreInfo) s.readObject();
				if (info == null)
					break;
				highscoreListSenario.add(info);
			}

			// make sure the list is sorted and remove extra records
			Collections.sort(highscoreListCampain, scoreComparator);
			Collections.sort(highscoreListSenario, scoreComparator);

			// With three defaults and three loaded records the size is 6, so the loop removes
			// indexes 5, 4 and 3, leaving the top three.
			int size = highscoreListCampain.size();
			if (size > HIGHSCORE_COUNT)
				for (i = size; i > HIGHSCORE_COUNT; i--) {
					highscoreListCampain.remove(i - 1);
				}

			size = highscoreListSenario.size();
			if (size > HIGHSCORE_COUNT)
				for (i = size; i > HIGHSCORE_COUNT; i--) {
					highscoreListSenario.remove(i - 1);
				}
		} catch (FileNotFoundException e) {
			// A missing file, as on first run, leaves the defaults in place.
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		} catch (ClassCastException e3) {
			e3.printStackTrace();
		}

	}

	void saveHighscore() {
		try (FileOutputStream out = new FileOutputStream(SCORE_FILE_NAME);
				ObjectOutputStream s = new ObjectOutputStream(out)) {
			Object scoreObj;
			int i;
			// Writes exactly HIGHSCORE_COUNT records from each list, campaign list first.
			for (i = 0; i < HIGHSCORE_COUNT; i++) {
				scoreObj = highscoreListCampain.get(i);
				s.writeObject(scoreObj);
			}
			for (i = 0; i < HIGHSCORE_COUNT; i++) {
				scoreObj = highscoreListSenario.get(i);
				s.writeObject(scoreObj);
			}
			s.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	Comparator scoreComparator;

	public void updateHighscore(short gameType, String gameName, long curScore) {
		// determine which list we are gonna update
		List theList;
		// Every type other than TYPE_CAMPAIN goes to the scenario table.
		if (gameType == TYPE_CAMPAIN)
			theList = highscoreListCampain;
		else
			theList = highscoreListSenario;

		// check whether the player can be saved in high score list
		int listSize = theList.size();
		// The list is sorted descending, so the last entry is the lowest. A new score must be
		// strictly higher: against a lowest score of 20, a score of 20 is rejected and 21 is
		// accepted.
		ScoreInfo last = (ScoreInfo) theList.get(listSize - 1);
		long lastscore = last.score;
		if (lastscore >= curScore)
			return;

		String player = getPlayerName();
		ScoreInfo info = new ScoreInfo(gameType, gameName, player, curScore);
		// Adding makes the size listSize + 1; after sorting, removing index listSize drops the
		// lowest entry and restores the size.
		theList.add(info);
		Collections.sort(theList, scoreComparator);
		theList.remove(listSize);

		showHighscore();
	}

	public void showHighscore() {
		// The four-column grid matches the rows of four labels that addHighscore adds.
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(resources.getString("TITLE_HIGHSCORE"));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = true;
		shell.setLayout(gridLayout);

		addHighscore(TYPE_CAMPAIN, shell);
		addHighscore(TYPE_SCENARIO, shell);

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setSize(70, 20);
		okButton.setText(resources.getString("OK_BUTTON"));

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 4;
		gridData.horizontalAlignment = SWT.FILL;
		okButton.setLayoutData(gridData);

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		shell.pack();
		shell.open();

		// Runs events until the OK button disposes the shell, so the caller waits here.
		Display display = Display.getDefault();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private void addHighscore(short gameType, Shell shell) {
		// The heading spans all four columns.
		GridData gridData = new GridData();
		gridData.horizontalSpan = 4;

		Label infoLabel = new Label(shell, SWT.LEFT);
		if (gameType == TYPE_CAMPAIN)
			infoLabel.setText(resources.getString("SCORE_INFO_CAMPAIN"));
		else
			infoLabel.setText(resources.getString("SCORE_INFO_SCENARIO"));
		infoLabel.setLayoutData(gridData);

		infoLabel = new Label(shell, SWT.LEFT);
		infoLabel.setText(resources.getString("SCORE_INFO_RANK"));
		infoLabel = new Label(shell, SWT.LEFT);
		infoLabel.setText(resources.getString("SCORE_INFO_MAP_NAME"));
		infoLabel = new Label(shell, SWT.LEFT);
		infoLabel.setText(resources.getString("SCORE_INFO_PLAYER_NAME"));
		infoLabel = new Label(shell, SWT.LEFT);
		infoLabel.setText(resources.getString("SCORE_INFO_SCORE"));

		List theList;

		if (gameType == TYPE_CAMPAIN)
			theList = highscoreListCampain;
		else
			theList = highscoreListSenario;
		// Stored ranks start at 0, but one is added for display.
		for (int rank = 0; rank < HIGHSCORE_COUNT; rank++) {
			infoLabel = new Label(shell, SWT.LEFT);
			infoLabel.setText((new Integer(rank + 1)).toString());

			ScoreInfo info = (ScoreInfo) (theList.get(rank));

			infoLabel = new Label(shell, SWT.LEFT);
			infoLabel.setText(info.mapName);

			infoLabel = new Label(shell, SWT.LEFT);
			infoLabel.setText(info.playerName);

			infoLabel = new Label(shell, SWT.LEFT);
			infoLabel.setText((new Long(info.score)).toString());
		}
		// An empty label spanning the whole row separates one table from the next.
		gridData = new GridData();
		gridData.horizontalSpan = 4;

		infoLabel = new Label(shell, SWT.LEFT);
		infoLabel.setLayoutData(gridData);
	}

	public String getPlayerName() {
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM);
		shell.setText(resources.getString("TITLE_NEW_RECORD"));
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		shell.setLayout(fillLayout);

		// A one-element array lets the final listener change the result; it defaults to "Player".
		final String[] playName = { "Player" };

		final Label info = new Label(shell, SWT.LEFT);
		// The trailing spaces widen the label, so the packed dialog is wider.
		info.setText(resources.getString("NR_INFO") + "          ");

		final Text name = new Text(shell, SWT.BORDER);
		name.setText(playName[0]);
		name.selectAll();

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setSize(70, 20);
		okButton.setText(resources.getString("OK_BUTTON"));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String typedName = name.getText().trim();
				// Empty or whitespace-only input keeps the default name, and so does closing the
				// window without pressing OK.
				if (typedName.length() > 0)
					playName[0] = typedName;
				shell.dispose();
			}
		});

		shell.pack();
		shell.open();

		Display display = Display.getDefault();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Read only after the event loop ends, once the shell is disposed.
		return playName[0];
	}

}
