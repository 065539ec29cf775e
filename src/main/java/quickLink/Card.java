/*
 * Wraps one SWT push button that shows a card picture loaded from the classpath, and records the
 * card's id, image id, grid position and cleared flag. Clicking the button passes this card to the
 * controller's handleClick, and pressing C or c while it has focus calls showHint. The button
 * starts hidden, and set_cleared hides it whenever the card is cleared. Two cards count as a pair
 * when their image ids are equal.
 */
package quickLink;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;

public class Card {
	static Utility util = Utility.getInstance();

	private static final int PREFER_SIZE = 60;

	private int _cardId;
	private int _rowPos;
	private int _colPos;
	private int _imageId;
	private Image _image;
	private boolean _cleared;

	Button button;

	Card(int imageId, int cardId, MapControler controller) {		
		// SWT Code
		button = new Button(util.getMainShell(), SWT.PUSH);
		_cardId = cardId;
		_imageId = imageId;
		// card images sit next to pic0.jpg and are named pic<imageId>.jpg; they are read as
		// resources, so a folder name with a space or a jar serves them too
		Image image;
		// The path has no leading slash, so it resolves against this class's package folder.
		try (InputStream in = this.getClass().getResourceAsStream("resource/pic" + imageId + ".jpg")) {
			image = new Image(null, in);
		} catch (IOException e) {
			// Wraps the checked exception so the constructor needs no throws clause.
			throw new RuntimeException(e.toString());
		}
		button.setImage(image);
		button.setSize(PREFER_SIZE, PREFER_SIZE);
		// Inside the anonymous adapters `this` is the adapter itself, so the card is captured
		// here.
		final Card thisCard = this;
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (controller != null) {
					controller.handleClick(thisCard);
				}
			}
		});

		button.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == 'C' || e.character == 'c') {
					controller.showHint();
				}
			}
		});
		// Stays hidden until the layout shows it.
		button.setVisible(false);
	}

	Button getControl() {
		return button;
	}

	void setControlPos(int x, int y, int width, int height) {
		button.setBounds(x, y, width, height);
	}

	public int getCardId() {
		return _cardId;
	}

	public int getImageId() {
		return _imageId;
	}

	public void setPos(int rowPos, int colPos) {
		_rowPos = rowPos;
		_colPos = colPos;
	}

	public int getRowPos() {
		return _rowPos;
	}

	public int getColPos() {
		return _colPos;
	}

	/**
	 * Pairs match by image id only, so cards 3 and 7 that both show image 5 match even though
	 * their card ids differ.
	 */
	public boolean isSameType(Card testButton) {
		if (testButton.getImageId() == _imageId)
			return true;
		else
			return false;
	}

	public boolean is_cleared() {
		return _cleared;
	}

	public void set_cleared(boolean cleared) {
		// Clearing hides the button and un-clearing shows it again, so the flag and visibility
		// move together.
		button.setVisible(!cleared);
		this._cleared = cleared;
	}

}
