/*
 * Tests a Tetris window by driving it directly rather than through real input. Each test opens a
 * fresh window, stages a position by colouring cells of the 160-label board `lblGen` red or white,
 * and calls the window's action or key handlers. It then checks `bewegen` (the falling piece's
 * cells) and the colours. A cell index is row*10+column, so 65 is row 6, column 5. The helpers at
 * the end share field `t`, and tests that read HighScore.txt depend on what the window writes in
 * the working directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TetrisTest {

	/**
	 * Replaced before every test, so no board or score state carries over between tests.
	 */
	Tetris t;

	@Before
	public void fensterOeffnen() {
		t = new Tetris("Tetris");
	}

	@After
	public void spielBeenden() {
		// The running game loop is stopped before both windows are disposed.
		t.gameOver = true;		//beendet die Warteschleife des laufenden Spiels
		t.tetrisHighScore.dispose();
		t.dispose();
	}

	//Geschwindigkeit

	@Test
	public void sliderSetztGeschwindigkeitUndMultiplikator() throws Exception {
		// Both checks give the same product: 100*1000 and 1000*100 are each 100000.
		t.slider.setValue(100);
		assertEquals(100, t.verweildauer);
		assertEquals(1000, t.punktemultiplikator);
		t.slider.setValue(1000);
		assertEquals(1000, t.verweildauerstore);
		assertEquals(100, t.punktemultiplikator);
		assertEquals("Geschwindigkeit: 1000", ((Label) feld(t, "lblOut")).getText());
		assertEquals("Punktemultiplikator: 100", ((Label) feld(t, "lblPunktemultiplikator")).getText());
		t.verschiebenbeschaeftigt = true;		//während ein Stein verschoben wird, zählt der Slider nicht
		t.slider.setValue(500);
		// `verweildauer` keeps the 1000 set above while the busy flag is true.
		assertEquals(1000, t.verweildauer);
	}

	//START

	@Test
	public void startZeigtBrettUndEinenStein() {
		assertEquals(172, t.lblGen[0].getY());		//gleich auf jedem Bildschirm
		taste(KeyEvent.VK_RIGHT);					//vor START zählen die Tasten nicht
		taste(KeyEvent.VK_LEFT);
		// A null event is passed, so the handler must not read its argument.
		t.btnStart_ActionPerformed(null);
		assertFalse(t.gameOver);
		for (Label l : t.lblGen) {assertTrue(l.isVisible());}
		assertFalse(t.slider.isVisible());
		// Exactly four red cells means one piece and nothing else on the board.
		assertEquals(4, rot());
		for (int f : t.bewegen) {assertEquals(Color.red, t.lblGen[f].getBackground());}
	}

	//Steuerung

	@Test
	public void linksRechtsBisZurWandUndDrehen() throws Exception {
		// 65 is row 6, column 5, and 54 to 56 are row 5, columns 4 to 6.
		stein(65, 56, 55, 54);						//T, Reihen 5 und 6
		taste(KeyEvent.VK_LEFT);
		assertStein(64, 55, 54, 53);
		// Three presses reach column 0 (cell 50), and the fourth must be refused.
		for (int i=0;i<4;i++) {taste(KeyEvent.VK_LEFT);}
		assertStein(61, 52, 51, 50);				//Spalte 0 ist die Wand
		// Seven presses reach column 9 (cell 59), and the eighth is refused.
		for (int i=0;i<8;i++) {taste(KeyEvent.VK_RIGHT);}
		assertStein(68, 59, 58, 57);				//Spalte 9 ist die Wand
		taste(KeyEvent.VK_UP);
		// Cell 58 stays, and the order is checked too, since `assertStein` compares arrays as
		// strings.
		assertStein(57, 68, 58, 48);
		assertEquals(1, t.gedreht1);
		assertEquals(4, rot());
	}

	@Test
	public void belegteFelderUndObereReihenSperren() throws Exception {
		stein(65, 56, 55, 54);
		// Cell 53 is the left neighbour of 54.
		t.lblGen[53].setBackground(Color.red);
		taste(KeyEvent.VK_LEFT);
		assertStein(65, 56, 55, 54);				//links belegt
		t.lblGen[45].setBackground(Color.red);
		taste(KeyEvent.VK_UP);
		assertStein(65, 56, 55, 54);				//Drehfeld 45 belegt
		assertEquals(0, t.gedreht1);
		// `stein` never clears old cells, so each staged case whitens the previous one first.
		t.lblGen[45].setBackground(Color.white);
		t.lblGen[53].setBackground(Color.white);
		for (int f : t.bewegen) {t.lblGen[f].setBackground(Color.white);}
		// Cells 14 to 16 lie in row 1 and 25 in row 2.
		stein(25, 16, 15, 14);						//in Reihe 1 wird nicht gedreht
		taste(KeyEvent.VK_UP);
		assertStein(25, 16, 15, 14);
		for (int f : t.bewegen) {t.lblGen[f].setBackground(Color.white);}
		stein(135, 144, 145, 146);					//nicht in die letzte Reihe hinein
		// Sets the rotation state the next key press starts from.
		t.gedreht1 = 2;
		taste(KeyEvent.VK_UP);
		assertStein(135, 144, 145, 146);
	}

	@Test
	public void runterBeschleunigtSolangeGedrueckt() throws Exception {
		t.btnStart_ActionPerformed(null);
		int anfang = t.bewegen[0];
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis()-start < 2000) {	//ohne Taste 4 Reihen
			taste(KeyEvent.VK_DOWN);
			Thread.sleep(20);
		}
		// The row count comes from the first cell's index: 60 more means 6 rows down.
		int reihen = (t.bewegen[0]-anfang)/10;
		assertTrue("nur " + reihen + " Reihen", reihen >= 6);
	}

	@Test
	public void enterLaesstJedenSteinFallen() throws Exception {
		t.btnStart_ActionPerformed(null);
		// Ten drops in a row, each of which must land within 2000 ms.
		for (int stein=0;stein<10;stein++) {
			long start = System.currentTimeMillis();
			taste(KeyEvent.VK_ENTER);
			while (liegend().isEmpty()) {		//ein normaler Fall dauert 16 x 500 ms
				assertTrue("Stein " + stein + " fällt nicht", System.currentTimeMillis()-start < 2000);
				Thread.sleep(5);
			}
			Thread.sleep(50);
			// Landed cells are whitened so the next piece has room.
			for (int f : liegend()) {t.lblGen[f].setBackground(Color.white);}	//Platz für den nächsten
		}
	}

	@Test
	public void tastenWirkenNachHighScoreKlick() throws Exception {
		KeyboardFocusManager fokus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// `warte` gives up silently after 3000 ms, so the assert that follows makes a timeout
		// fail.
		warte(() -> t.isFocused());
		assertTrue(t.isFocused());
		t.btnStart_ActionPerformed(null);
		t.jbtnHighScore.requestFocusInWindow();
		warte(() -> fokus.getFocusOwner() == t.jbtnHighScore);
		taste(KeyEvent.VK_ENTER);					//der nächste Stein kommt
		warte(() -> fokus.getFocusOwner() != null && fokus.getFocusOwner() != t.jbtnHighScore);
		// The key goes to whatever component holds focus, not to the window's handler directly.
		Component ziel = fokus.getFocusOwner();
		int spalte = t.bewegen[0]%10;
		ziel.dispatchEvent(new KeyEvent(ziel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(spalte-1, t.bewegen[0]%10);
	}

	//Reihen

	@Test
	public void volleReihenWerdenGeloeschtUndGezaehlt() {
		// Row 15 (cells 150 to 159) is full, plus one cell in row 14.
		for (int i=150;i<160;i++) {t.lblGen[i].setBackground(Color.red);}
		t.lblGen[141].setBackground(Color.red);
		t.reihenKontrolle();
		assertEquals(5, t.score);
		assertEquals(1, rot());
		// The cell at 141 must have moved down one row, to 151.
		assertEquals(Color.red, t.lblGen[151].getBackground());	//eine Reihe nachgerückt
		// The score is reset so the two-row clear is counted alone: one row gives 5, two rows give
		// 15.
		t.score = 0;
		for (int i=140;i<160;i++) {t.lblGen[i].setBackground(Color.red);}
		t.reihenKontrolle();
		assertEquals(15, t.score);
		assertEquals(0, rot());
	}

	//Spielende

	@Test
	public void gameOverZeigtGameOverUndNochmal() throws Exception {
		Label lblGameOver = feld(t, "lblGameOver");
		Button btnNochmal = feld(t, "btnNochmal");
		// Cell 24 is row 2, column 4.
		t.lblGen[24].setBackground(Color.red);
		t.zufallsGenerator();
		assertTrue(t.gameOver);
		assertEquals(1, rot());						//kein neuer Stein
		assertTrue(lblGameOver.isVisible());
		assertEquals("GAME OVER", lblGameOver.getText());
		assertTrue(btnNochmal.isVisible());

		t.lblGen[24].setBackground(Color.white);
		t.gameOver = false;
		lblGameOver.setVisible(false);
		btnNochmal.setVisible(false);
		// Even with cells only at the right edge of rows 1 and 2, the game must end and no piece
		// may be added.
		for (int f : new int[] {18, 19, 28, 29}) {t.lblGen[f].setBackground(Color.red);}	//Quadrat am Rand, ganz oben
		t.zufallsGenerator();
		assertTrue(t.gameOver);
		assertEquals(4, rot());
		assertTrue(lblGameOver.isVisible());
		assertEquals("GAME OVER", lblGameOver.getText());
		assertTrue(btnNochmal.isVisible());
	}

	@Test
	public void nochmalSpeichertUndStartetNeu() throws Exception {
		t.lblGen[24].setBackground(Color.red);
		t.zufallsGenerator();
		// The score is set after game over so the saved line shows 12. With no name typed, the
		// line is expected to start with UNKNOWN.
		t.score = 12;
		t.btnNochmal_ActionPerformed(null);
		assertEquals("UNKNOWN: 12", letzteZeile());
		assertEquals(0, t.score);
		assertFalse(t.gameOver);
		assertFalse(((Button) feld(t, "btnNochmal")).isVisible());
		assertEquals(4, rot());
		for (int f : t.bewegen) {assertEquals(Color.red, t.lblGen[f].getBackground());}
	}

	//Spielername und High Score

	@Test
	public void spielernameWirdGespeichert() throws Exception {
		TextField txtGamer = feld(t, "txtGamer");
		txtGamer.setText("Anna");
		// The name is expected to reach the window through this event, not through `setText`
		// alone.
		txtGamer.dispatchEvent(new TextEvent(txtGamer, TextEvent.TEXT_VALUE_CHANGED));
		t.jbtnHighScore_ActionPerformed(null);
		assertEquals("Anna: 0", letzteZeile());
	}

	@Test
	public void highScoreListetJedenEintragEinmal() throws Exception {
		t.gamer = "Bea";
		t.score = 7;
		t.jbtnHighScore_ActionPerformed(null);
		// The second click must leave the text area still equal to the file, line by line.
		t.jbtnHighScore_ActionPerformed(null);
		assertTrue(t.tetrisHighScore.isVisible());
		List<String> datei = Files.readAllLines(Paths.get("HighScore.txt"));
		assertEquals("Bea: 7", datei.get(datei.size()-1));
		TextArea liste = feld(t.tetrisHighScore, "txaHighScore");
		assertEquals(datei, Arrays.asList(liste.getText().split("\n")));
	}

	//Hilfen

	void stein(int... felder) throws Exception {	//ein T, unbewegt, ohne laufendes Spiel
		((Button) feld(t, "btnStart")).setVisible(false);
		// Stages an unmoving piece without a running game, so no timer moves it. Old cells are not
		// cleared.
		t.auswahl = 0;
		t.gedreht1 = 0;
		t.bewegen = felder;
		for (int f : felder) {t.lblGen[f].setBackground(Color.red);}
	}

	void taste(int code) {
		// Calls the handler directly with the window as source, bypassing focus.
		t.keyRichtungPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	void assertStein(int... felder) {
		// Comparing string forms checks both the cells and their order.
		assertEquals(Arrays.toString(felder), Arrays.toString(t.bewegen));
		for (int f : felder) {assertEquals(Color.red, t.lblGen[f].getBackground());}
	}

	int rot() {
		int n = 0;
		// Compares by reference, which works because the code under test and the tests both use
		// the `Color.red` constant.
		for (Label l : t.lblGen) {if (l.getBackground()==Color.red) {n++;}}
		return n;
	}

	List<Integer> liegend() {						//rote Felder, die nicht zum fallenden Stein gehören
		List<Integer> felder = new java.util.ArrayList<>();
		for (int i=0;i<160;i++) {
			// A copy is needed because the lambda needs an effectively final variable.
			int f = i;
			if (t.lblGen[i].getBackground()==Color.red && Arrays.stream(t.bewegen).noneMatch(b -> b==f)) {felder.add(i);}
		}
		return felder;
	}

	static String letzteZeile() throws Exception {
		List<String> zeilen = Files.readAllLines(Paths.get("HighScore.txt"));
		// Throws if the file is empty.
		return zeilen.get(zeilen.size()-1);
	}

	static void warte(java.util.function.BooleanSupplier bedingung) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (!bedingung.getAsBoolean() && System.currentTimeMillis()-start < 3000) {Thread.sleep(10);}
	}

	@SuppressWarnings("unchecked")
	static <T> T feld(Object o, String name) throws Exception {		//private Felder des Fensters
		// `getDeclaredField` only finds fields declared in the object's own class, not inherited
		// ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
