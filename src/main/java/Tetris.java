import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.TextEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Tetris extends Frame {

	// Panels
	private Canvas cvsTetris = new Canvas();							//Gesamtes Gebiet
	private Label lblPanel = new Label();								//Aktionsgebiet
	private Label lblOut = new Label();									//Ausgabezeile
	TetrisHighScore tetrisHighScore = new TetrisHighScore(this, false);	//Kontrollfenster
	Label[] lblDeko;													//Deko-Labels
	Label[] lblGen;														//Alle Labels im Aktionsgebiet
	boolean fertig;														//Wenn ein Stein fertig ist
	volatile boolean beschleunigt;											//Objekt wird beschleunigt
	boolean entergedrueckt;												//Enter wird gedrückt
	boolean drehenbeschaeftigt;											//Ist was am drehen
	boolean verschiebenbeschaeftigt;									//Ist was am verschieben
	boolean bewegenbeschaeftigt;										//Ist was am bewegen
	boolean gameOver;													//Spiel verloren
	volatile boolean enterGedrueckt;
	int[] bewegen = new int[4];											//Welche Labels angeschlossen werden
	int auswahl;														//Welcher Buchstab
	int gedreht1;														//Drehungen
	int gedreht2;														//Puffer
	int anzahlFelder;													//Anzahl an Feldern
	int	bewegung;														//Anzahl an möglichen Bewegungen
	int reihe;															//Eingeschreibene Reihe
	long Zeitaktuell;													//Aktuelle Zeit
	long Zeitgemessen;													//Zeitpunkt der letzten Bewegung
	int gespeichertebewegung;                                           //Die Bewegung wenn auf Enter gedrückt wird
	int x;                                                              //Koordinaten
	int y;
	volatile int verweildauer;												//Zeitinterwall durch die Bewegung
	int verweildauerstore;                                              //Wert von x ms zum speichern
	public int score;													//Der Punktestand
	int punktemultiplikator;
	String gamer;														//Name des Spielers
	static Properties basicProperties = new Properties();
	//Initialize

	// Panels
	private Canvas cvsAction = new Canvas();
	private Button btnStart = new Button();
	private Label lblScore = new Label ();
	JButton jbtnHighScore = new JButton();
	JSlider slider = new JSlider(100, 1000);
	private Label lblPunktemultiplikator = new Label();
	private Label lblGameOver = new Label ();
	private Button btnNochmal = new Button();
	private Label abel1 = new Label ();
	private TextField txtGamer = new TextField ();
	Image img;

	public Tetris(String title) {
		super(title); // supply the window title

		// Visual stuff

		tetrisHighScore.setVisible(false);
		// app.png is loaded from the class path next to Tetris.class.
		setIconImage(Toolkit.getDefaultToolkit().createImage(Tetris.class.getResource("app.png")));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0); // <== End program
			}
		});
		int frameWidth = 386;
		int frameHeight = 780;
		setSize(frameWidth, frameHeight);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (d.width - getSize().width) / 2;
		int y = (d.height - getSize().height) / 2;
		setLocation(x, y);
		// These locals hide the coordinate fields; the labels below are placed from the panel's
		// origin, not from the window's place on the screen.
		x = 0;
		y = 0;
		Panel cp = new Panel(null);
		add(cp);

		cvsTetris.setBounds(0, 120, 1, 1);
		cvsTetris.setBackground(Color.BLUE);
		cvsTetris.setVisible(true);
		cvsTetris.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyRichtungPressed(e);
			}
		});
		cvsTetris.setFocusable(true); //muss für listener aufs canvas enabled sein
		cvsTetris.requestFocusInWindow();//dito
		cp.add(cvsTetris);

		//Ausgabebereich - oben

		lblOut.setBounds(91, 192, 205, 16);
		lblOut.setText("Geschwindigkeit: 500");
		lblOut.setFont(new Font("MS Sans Serif", 0, 13));
		lblOut.setAlignment(java.awt.Label.CENTER);
		cp.add(lblOut);

		//Erzeugung eines Aktionsgebietes

		lblGen = new Label[160];
		// Builds the 10-wide, 16-row board of 160 cells; index = row*10 + column, starting one row
		// down because y is advanced on i=0.
		for (int i=0;i<160;i++){
			if (i%10==0)
			{
				y=y+22;
				x=0;
			}
			else
			{
				x=x+22;
			}
			lblGen[i] = new Label();
			lblGen[i].setBounds(72+x, 150+y, 20, 20);
			lblGen[i].setVisible(false);
			lblGen[i].setBackground(Color.white);
			cp.add(lblGen[i]);
			cp.setComponentZOrder (lblGen[i], 2);
		}

		//Erzeugung der "Deko"-Labels

		lblDeko = new Label[172];
		int xx = 4;
		int yy = - 158;

		for (int i=0; i<172; i++){
			if (i<=53){
				if (i%3==0)
				{
					y=y+22;
					x=0;
				}
				else
				{
					x=x+22;
				}
			}
			// Indices 54..59 are skipped, so those lblDeko entries stay null.
			if(i==54){
				i=60;
			}
			if ((i>53) && (i<=99))
			{
				xx = 70;
				yy = - 246;
				if (i%10==0)
				{
					y=y+22;
					x=0;
				}
				else
				{
					x=x+22;
				}
			}
			if (i>99){
				xx = 290;
				yy = - 642;
				if (i%4==0)
				{
					y=y+22;
					x=0;
				}
				else
				{
					x=x+22;
				}
			}
			lblDeko[i] = new Label();
			lblDeko[i].setBounds(xx+x, yy+y, 20, 20);
			lblDeko[i].setBackground(Color.blue);
			cp.add(lblDeko[i]);
			cp.setComponentZOrder (lblDeko[i], 1);
		}

		//Buttons und Sonstiges

		cvsAction.setBounds(0, 64, 17, 17);
		cvsAction.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyRichtungPressed(e);
			}
		});
		cp.add(cvsAction);

		btnStart.setBounds(104, 224, 169, 73);
		btnStart.setLabel("START");
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnStart_ActionPerformed(evt);
			}
		});
		cp.add(btnStart);
		cp.setComponentZOrder (btnStart, 4);

		lblScore.setBounds(24, 8, 123, 40);
		lblScore.setText("");
		lblScore.setFont(new Font("MS Sans Serif", 1, 20));
		cp.add(lblScore);
		cp.setComponentZOrder (lblScore, 4);

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!(drehenbeschaeftigt||verschiebenbeschaeftigt)) {
					geschwindigkeit(e);
				}
			}
		});
		slider.setBackground(Color.white);
		slider.setMinorTickSpacing(1);
		slider.setMajorTickSpacing(10);
		slider.setPaintTicks(true);
		slider.setBounds(130, 300, 100, 100);
		cp.add(slider);
		cp.setComponentZOrder (slider, 4);

		lblPunktemultiplikator.setBounds(96, 168, 195, 16);
		lblPunktemultiplikator.setText("Punktemultiplikator: 500");
		lblPunktemultiplikator.setFont(new Font("MS Sans Serif", 0, 13));
		lblPunktemultiplikator.setAlignment(java.awt.Label.CENTER);
		cp.add(lblPunktemultiplikator);

		lblGameOver.setBounds(88, 240, 195, 56);
		lblGameOver.setText("");
		lblGameOver.setFont(new Font("Monospaced", 1, 35));
		lblGameOver.setAlignment(java.awt.Label.CENTER);
		lblGameOver.setVisible(false);
		cp.add(lblGameOver);
		cp.setComponentZOrder (lblGameOver, 4);

		btnNochmal.setBounds(128, 168, 129, 41);
		btnNochmal.setLabel("Nochmal");
		btnNochmal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnNochmal_ActionPerformed(evt);
			}
		});
		btnNochmal.setVisible(false);
		cp.add(btnNochmal);
		cp.setComponentZOrder (btnNochmal, 4);

		jbtnHighScore.setBounds(120, 100, 140, 50);
		jbtnHighScore.setText("High Score");
		jbtnHighScore.setIcon(new ImageIcon(Tetris.class.getResource("app.png")));
		jbtnHighScore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbtnHighScore_ActionPerformed(evt);
			}
		});
		cp.add(jbtnHighScore);

		txtGamer.setBounds(240, 16, 121, 24);
		txtGamer.setText("Spielername");
		txtGamer.addTextListener(new TextListener() {
			public void textValueChanged(TextEvent evt) {
				txtGamer_TextValueChanged(evt);
			}
		});
		cp.add(txtGamer);

		cvsAction.setFocusable(true); //muss für listener aufs canvas enabled sein
		cvsAction.requestFocusInWindow();//dito
		setResizable(false);
		setVisible(true);

		//....Deklaration

		bewegung = 4;
		reihe=0;
		verweildauer=500;				//Verweildauer des Objekts (ms)
		verweildauerstore=verweildauer;
		gameOver=false;
		beschleunigt=false;
		fertig=false;
		entergedrueckt=false;
		score=0;
		drehenbeschaeftigt=false;
		bewegenbeschaeftigt=false;
		verschiebenbeschaeftigt=false;
		punktemultiplikator=500;
		gamer="UNKNOWN";
		enterGedrueckt=false;
	}

	//Geschwindigkeit


	public void geschwindigkeit(javax.swing.event.ChangeEvent e) {


		verweildauer = slider.getValue();
		lblOut.setText("Geschwindigkeit: " +String.valueOf(verweildauer));
		verweildauerstore = verweildauer;
		int j = 100;

		// da die slidervalue in umgekehrter reihenfolge steht, wir allerdings einen array
		// richtig herum brauchen drehte ich hier einmal die reihenfolge um.

		int[] zahlendreher = new int[10000];
		// The slider runs 100..1000; entry [100+k] holds 1000-k, so slider 100 gives multiplier
		// 1000, 500 gives 600 and 1000 gives 100. Only indices 100..1090 are filled, and only
		// 100..1000 are read.
		for (int i = 1000; i >= 10; i --){
			zahlendreher[j] = i;
			j++;
		}
		punktemultiplikator = zahlendreher[slider.getValue()];
		lblPunktemultiplikator.setText("Punktemultiplikator: " +String.valueOf(punktemultiplikator));
	}


	//Steuerung:

	public void keyRichtungPressed(KeyEvent e) {			//ALLES WAS PASSIEREN SOLL, WENN DIE TASTATUR BEDIENT WIRD
		if (gameOver==false&&!btnStart.isVisible()) {		//Wenn das Spiel läuft und nicht verloren ist
			if (e.getKeyCode()==KeyEvent.VK_DOWN){			//Wenn der Pfeil nach unten gedrückt wird (BESCHLEUNIGEN)
				// Halves the dwell for this step only; the wait loop restores verweildauerstore
				// unless beschleunigt is set again, so beschleunigt is set first.
				beschleunigt=true;
				verweildauer=verweildauerstore/2;
			}
			if (e.getKeyCode()==KeyEvent.VK_UP && bewegenbeschaeftigt==false && verschiebenbeschaeftigt==false){		//Wenn der Pfeil nach oben gedrückt wird
				drehenbeschaeftigt = true;
				for (int i=0;i<=3;i++){												//Der Block muss unterhalb der ersten zwei Zeilen stehen
					// Indices below 20 mean rows 0 and 1; several turns subtract 20 or 22, which
					// would otherwise give a negative index.
					if(bewegen[i]<20){
						drehenbeschaeftigt = false;
						return;
					}
				}
				for (int i=0;i<=3;i++){												//Der Block muss vor der letzten Zeile beginnen
					// Turns add up to 22, so starting at 150 or above would reach past index 159;
					// the long stone needs the stricter limit of 140.
					if(bewegen[i]>=150){
						drehenbeschaeftigt = false;
						return;
					}
					if(bewegen[i]>=140 && auswahl==2){								//Ein langer Block darf nicht in den letzten zwei Zeilen stehen
						drehenbeschaeftigt = false;
						return;
					}
				}
				int[] store = new int[4];											//Speichert die Felder, denen der Block zugewiesen ist
				int storeRotation = gedreht1;										//Puffer zum Speichern der Rotationsanzahl
				String[] storeString = new String[4];								//Speichert den Wert von store, allerdings als String
				char[] storeLetzteStelle = new char[4];								//Unwichtigster Puffer
				int[] letzteStelle = new int[4];									//LETZTE STELLE der Feldnummern, vor dem Drehen
				String[] storeString2 = new String [4];								//Speichert den Wert von bewegen, allerdings als String, nach dem Drehen
				char[] storeLetzteStelle2 = new char[4];							//Unwichtigster Puffer
				int[] letzteStelle2 = new int[4];									//LETZTE STELLE der Feldnummern, nach dem Drehen
				for (int i=0;i<=3;i++){store[i]=bewegen[i];}						//Übergabe der Feldnummern, bevor gedreht wird, an den Speicher
				for (int i=0;i<=3;i++){												//GEHT DIE LETZTE ZIFFER DER FELDNUMMER UM MEHR ALS 3 
																					//VOM URSPRUNG WEG?
					storeString[i]=String.valueOf(store[i]);							//Dieser Wert wird als String in storeString gespeichert
					int laenge=storeString[i].length();									//laenge = Länge der Zahl als String
					storeLetzteStelle[i]=storeString[i].charAt(laenge-1);				//storeLetzteStelle enthält die letzte Ziffer als Zeichen
					letzteStelle[i]=(storeLetzteStelle[i]);
				}
				for (int i=0;i<=3;i++){lblGen[bewegen[i]].setBackground(Color.white);}	//Alte Position weiß färben
				boolean wand = false;												//Wenn diese an ist, darf der Block nicht gedreht werden
				boolean belegt = false;												//Wenn diese an ist, ist das Drehfeld belegt: darf nicht gedreht werden
				boolean rotation1auslasen = false;
				//Drehung je nach Steinform und aktueller Rotation
				if (auswahl==1&&gedreht1==3){
					bewegen[0]=bewegen[0]+20;
					bewegen[1]=bewegen[1]+9;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]-9;
					gedreht1=0;
					rotation1auslasen=true;
				}
				if (auswahl==1&&gedreht1==2){
					bewegen[0]=bewegen[0]+2;
					bewegen[1]=bewegen[1]+11;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]-11;
					gedreht1++;
				}
				if (auswahl==1&&gedreht1==1){
					bewegen[0]=bewegen[0]-20;
					bewegen[1]=bewegen[1]-9;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]+9;
					gedreht1++;
				}
				if (auswahl==1&&gedreht1==0&&!rotation1auslasen){
					bewegen[0]=bewegen[0]-2;
					bewegen[1]=bewegen[1]-11;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]+11;
					gedreht1++;
				}
				if (auswahl==3&&gedreht1==3){
					bewegen[0]=bewegen[0]-2;
					bewegen[1]=bewegen[1]+9;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]-9;
					gedreht1=0;
					rotation1auslasen=true;
				}
				if (auswahl==3&&gedreht1==2){
					bewegen[0]=bewegen[0]+20;
					bewegen[1]=bewegen[1]+11;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]-11;
					gedreht1++;
				}
				if (auswahl==3&&gedreht1==1){
					bewegen[0]=bewegen[0]+2;
					bewegen[1]=bewegen[1]-9;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]+9;
					gedreht1++;
				}
				if (auswahl==3&&gedreht1==0&&!rotation1auslasen){
					bewegen[0]=bewegen[0]-20;
					bewegen[1]=bewegen[1]-11;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]+11;
					gedreht1++;
				}
				if (auswahl==0&&gedreht1==3){
					bewegen[0]=bewegen[0]+9;
					bewegen[1]=bewegen[1]+11;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]-11;
					gedreht1=0;
					rotation1auslasen=true;
				}
				if (auswahl==0&&gedreht1==2){
					bewegen[0]=bewegen[0]+11;
					bewegen[1]=bewegen[1]-9;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]+9;
					gedreht1++;
				}
				if (auswahl==0&&gedreht1==1){
					bewegen[0]=bewegen[0]-9;
					bewegen[1]=bewegen[1]-11;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]+11;
					gedreht1++;
				}
				if (auswahl==0&&gedreht1==0&&!rotation1auslasen){
					bewegen[0]=bewegen[0]-11;
					bewegen[1]=bewegen[1]+9;
					bewegen[2]=bewegen[2];
					bewegen[3]=bewegen[3]-9;
					gedreht1++;
				}
				// The long stone and both S shapes have only two states, toggling gedreht1 between
				// 0 and 1.
				if (auswahl==2&&gedreht1==1){
					bewegen[0]=bewegen[0]+11;
					bewegen[1]=bewegen[1];
					bewegen[2]=bewegen[2]-11;
					bewegen[3]=bewegen[3]-22;
					gedreht1=0;
					rotation1auslasen=true;
				}
				if (auswahl==2&&gedreht1==0&&!rotation1auslasen){
					bewegen[0]=bewegen[0]-11;
					bewegen[1]=bewegen[1];
					bewegen[2]=bewegen[2]+11;
					bewegen[3]=bewegen[3]+22;
					gedreht1++;
				}

				if (auswahl==4&&gedreht1==1){
					bewegen[0]=bewegen[0]+9;
					bewegen[1]=bewegen[1];
					bewegen[2]=bewegen[2]+11;
					bewegen[3]=bewegen[3]+2;
					gedreht1=0;
					rotation1auslasen=true;
				}
				if (auswahl==4&&gedreht1==0&&!rotation1auslasen){
					bewegen[0]=bewegen[0]-9;
					bewegen[1]=bewegen[1];
					bewegen[2]=bewegen[2]-11;
					bewegen[3]=bewegen[3]-2;
					gedreht1++;
				}

				if (auswahl==5&&gedreht1==1){
					bewegen[0]=bewegen[0]+11;
					bewegen[1]=bewegen[1];
					bewegen[2]=bewegen[2]+9;
					bewegen[3]=bewegen[3]-2;
					gedreht1=0;
					rotation1auslasen=true;
				}
				if (auswahl==5&&gedreht1==0&&!rotation1auslasen){
					bewegen[0]=bewegen[0]-11;
					bewegen[1]=bewegen[1];
					bewegen[2]=bewegen[2]-9;
					bewegen[3]=bewegen[3]+2;
					gedreht1++;
				}

				for (int i=0;i<=3;i++){
					storeString2[i]=String.valueOf(bewegen[i]);
					int laenge=storeString2[i].length();
					storeLetzteStelle2[i]=storeString2[i].charAt(laenge-1);
					letzteStelle2[i]=(storeLetzteStelle2[i]);
				}
				for (int i=0;i<=3;i++){
					// letzteStelle holds the char code of the last decimal digit, i.e. the column,
					// and differences of codes equal differences of digits. A shift of more than 3
					// columns means the turn wrapped past the left or right edge, e.g. 30 to 29
					// jumps from column 0 to 9.
					if (letzteStelle[i]>letzteStelle2[i]+3||letzteStelle[i]<letzteStelle2[i]-3){wand=true;break;}
				}
				for (int i=0;i<=3;i++){
					// Checked after the old cells were painted white, so only cells of other
					// stones still count as red here. The floor row counts as occupied too: the next
					// step would move a cell there past index 159.
					if (bewegen[i]>=150||lblGen[bewegen[i]].getBackground()==Color.red){belegt=true;}
				}

				if (wand||belegt){
					for (int i=0;i<=3;i++){
						bewegen[i]=store[i];
					}
					drehenbeschaeftigt = false;
					gedreht1=storeRotation;
				}
				// When blocked only by an occupied cell, the restored old position is painted red
				// again; after a wall hit the old cells stay white until the next step repaints
				// them.
				if (!wand){
					for (int iii=0;iii<=3;iii++){lblGen[bewegen[iii]].setBackground(Color.red);}
				}
				drehenbeschaeftigt = false;
			}
			if (e.getKeyCode()==KeyEvent.VK_RIGHT&&bewegenbeschaeftigt==false&&drehenbeschaeftigt==false){
				verschiebenbeschaeftigt=true;
				boolean wand = false;
				for (int i=0; i<=3; i++){
					// A neighbour to the right counts as blocking only if it is red and not one of
					// the stone's own cells; cell 159 has none, the wall test below stops it.
					if (bewegen[i]<159&&lblGen[bewegen[i]+1].getBackground()==Color.red&&(bewegen[i]+1)!=bewegen[0]&&(bewegen[i]+1)!=bewegen[1]&&(bewegen[i]+1)!=bewegen[2]&&(bewegen[i]+1)!=bewegen[3]){
						verschiebenbeschaeftigt=false;
						return;
					}
				}
				for (int i=0;i<=3;i++){
					// bewegen+1 on a multiple of 10 means a cell already sits in column 9, so
					// moving right would wrap to the next row.
					for (int j=0;j<=150;j=j+10){
						if (bewegen[i]+1==j){
							wand=true;
						}
					}
				}
				if (wand==false){
					for (int i=0;i<=3;i++){
						lblGen[bewegen[i]].setBackground(Color.white);
					}
					for (int ii=0;ii<=3;ii++){
						bewegen[ii]++;
					}
					for (int iii=0;iii<=3;iii++){
						lblGen[bewegen[iii]].setBackground(Color.red);
					}
				}
				verschiebenbeschaeftigt=false;
			}
			if (e.getKeyCode()==KeyEvent.VK_LEFT&&bewegenbeschaeftigt==false&&drehenbeschaeftigt==false){
				verschiebenbeschaeftigt=true;
				boolean wand = false;
				for (int i=0; i<=3; i++){
					// bewegen-1 is -1 for a cell at index 0, which throws before the wall test
					// below.
					if (lblGen[bewegen[i]-1].getBackground()==Color.red&&(bewegen[i]-1)!=bewegen[0]&&(bewegen[i]-1)!=bewegen[1]&&(bewegen[i]-1)!=bewegen[2]&&(bewegen[i]-1)!=bewegen[3]){
						verschiebenbeschaeftigt=false;
						return;
					}
				}
				for (int i=0;i<=3;i++){
					// bewegen-1 ending in 9 means a cell sits in column 0; shifting left would
					// wrap to the previous row.
					for (int j=9;j<=159;j=j+10){
						if (bewegen[i]-1==j){
							wand=true;
						}
					}
				}
				if (wand==false){
					for (int i=0;i<=3;i++){
						lblGen[bewegen[i]].setBackground(Color.white);
					}
					for (int ii=0;ii<=3;ii++){
						bewegen[ii]--;
					}
					for (int iii=0;iii<=3;iii++){
						lblGen[bewegen[iii]].setBackground(Color.red);
					}
				}
				verschiebenbeschaeftigt=false;
			}
			if (e.getKeyCode()==KeyEvent.VK_ENTER){		//Beschleunigen
				if (!(drehenbeschaeftigt||verschiebenbeschaeftigt)){
					// enterGedrueckt, set below, ends the wait loop in bewegung at once, so the stone
					// drops every step; verzoegern then skips its final wait and clears it.
					this.verweildauer = 0;
				}
				enterGedrueckt = true;
			}
		}
	}

	//Zufallsgenerator//////////////

	public void zufallsGenerator(){
		gameOver();
		// Math.random() is below 1, so auswahl is always 0..6, matching the seven cases below.
		auswahl = (int)(Math.random()*7);
		if (gameOver==false){
			if (auswahl==0){erstellenT();}
			if (auswahl==1){erstellenL1();}
			if (auswahl==2){erstellenLanges();}
			if (auswahl==3){erstellenL2();}
			if (auswahl==4){erstellenS1();}
			if (auswahl==5){erstellenS2();}
			if (auswahl==6){erstellenQuadrat();}
		}
		// Every new stone starts unrotated; the rotation tables assume its spawn layout as state
		// 0.
		gedreht1=0;
		gedreht2=0;
	}

	//Kartenerstellung//////////////

	public void erstellenLanges(){
		bewegen[0]=34;
		bewegen[1]=24;
		bewegen[2]=14;
		bewegen[3]=4;
		bewegung();
	}

	public void erstellenT(){
		bewegen[0]=15;
		bewegen[1]=6;
		bewegen[2]=5;
		bewegen[3]=4;
		bewegung();
	}

	public void erstellenL1(){
		bewegen[0]=25;
		bewegen[1]=24;
		bewegen[2]=14;
		bewegen[3]=4;
		bewegung();
	}

	public void erstellenL2(){
		bewegen[0]=24;
		bewegen[1]=25;
		bewegen[2]=15;
		bewegen[3]=5;
		bewegung();
	}

	public void erstellenS1(){
		bewegen[0]=4;
		bewegen[1]=5;
		bewegen[2]=15;
		bewegen[3]=16;
		bewegung();
	}

	public void erstellenS2(){
		bewegen[0]=6;
		bewegen[1]=5;
		bewegen[2]=15;
		bewegen[3]=14;
		bewegung();
	}

	public void erstellenQuadrat(){
		bewegen[0]=4;
		bewegen[1]=5;
		bewegen[2]=14;
		bewegen[3]=15;
		bewegung();	
	}




	//Bewegung///////////////////

	public void bewegung(){

		if (drehenbeschaeftigt || verschiebenbeschaeftigt) {
			//nichts
		} else {

			bewegenbeschaeftigt=true;
			for (int iiii=0;iiii<=3;iiii++){
				// A red cell directly below that is not part of this stone means the stone is
				// already resting, as when a new stone spawns on a full stack: score rows and
				// spawn the next stone instead of moving.
				if (bewegen[iiii]<=150&&lblGen[bewegen[iiii]+10].getBackground()==Color.red&&bewegen[0]!=bewegen[iiii]+10&&bewegen[1]!=bewegen[iiii]+10&&bewegen[2]!=bewegen[iiii]+10&&bewegen[3]!=bewegen[iiii]+10){
					verweildauer = verweildauerstore;
					enterGedrueckt=false;
					reihenKontrolle();
					zufallsGenerator();
					return;
				}
			}

			// The dwell is timed from here; the thread below waits until verweildauer ms have
			// passed.
			Zeitgemessen=System.currentTimeMillis();

			// All four cells are whitened before any is repainted, so overlapping old and new
			// cells end up red.
			for (int ii=0;ii<=3;ii++){											//Alte Position weiß färben, dann eine Zeile nach unten
				lblGen[bewegen[ii]].setBackground(Color.white);
			}
			for (int j=0; j<=3; j++){
				bewegen[j]=bewegen[j]+10;
			}

			lblOut.setText(String.valueOf(bewegung));
			for (int i=0;i<=3;i++){
				lblGen[bewegen[i]].setBackground(Color.red);
			}
			for (int iii=0;iii<=3;iii++){										//Wenn unten angekommen, wird verzoegert
				// Row 15 (indices 150..159) is the floor; the stone gets one more dwell in
				// verzoegern before it settles.
				if (bewegen[iii]>=150){
					verzoegern();
					return;
				}
			}
			boolean belegt = false;											//Wenn dadrunter belegt ist, endet sich auch die Bewegung
			for (int iiii=0;iiii<=3;iiii++){									//Alle 4 Felder einzeln werden kontrolliert
				if (lblGen[bewegen[iiii]+10].getBackground()==Color.red&&bewegen[0]!=bewegen[iiii]+10&&bewegen[1]!=bewegen[iiii]+10&&bewegen[2]!=bewegen[iiii]+10&&bewegen[3]!=bewegen[iiii]+10){
					verzoegern();
					return;
				}
			}
			bewegenbeschaeftigt=false;
		}

		// Each step starts a new thread that waits and then calls bewegung again, so only one
		// chain should be running; the GUI is updated from these threads, not the event thread.
		new Thread(new Runnable() {
			public void run() {

				kontrolle();

				//Solange wie jetzt - Ursprungszeit(Zeitgemessen) < Verweildauer:
				while (verweildauer>Zeitaktuell-Zeitgemessen&&!enterGedrueckt){
					Zeitaktuell=System.currentTimeMillis();

					//WENN VOR DEM ABLAUFEN DES ZEITINTERVALLS gamover, dann...
					if (gameOver)
					{
						return;
					}
					// Resets the dwell on every pass unless the down key set beschleunigt during this
					// step; Enter ends the wait through enterGedrueckt.
					if (beschleunigt==false&&verweildauer!=0){verweildauer=verweildauerstore;}//Wenn nicht beschleunigt, dan wird die verweildauerstore in verweildauer gestezt
				}
				beschleunigt=false;
				kontrolle();
				bewegung();

			}
		}).start();

	}









	//Kollisionskontrolle//////////////

	public void kontrolle(){
		// i runs 0..149, so i-1 and i-10 are negative for i=0 and i<10; the scan clears any red
		// cell with no red neighbour on all four sides.
		for (int i=0;i<=149;i++){
			if (lblGen[i].getBackground()==Color.red&&lblGen[i+1].getBackground()==Color.white&&lblGen[i-1].getBackground()==Color.white&&lblGen[i+10].getBackground()==Color.white&&lblGen[i-10].getBackground()==Color.white){
				lblGen[i].setBackground(Color.white);
			}
		}
	}

	public void verzoegern(){
		bewegenbeschaeftigt = false;
		// Set while the stone rests so that arrow keys and the slider ignore input; keys still
		// work for up since that checks bewegenbeschaeftigt.
		verschiebenbeschaeftigt = true;
		new Thread(new Runnable() {
			public void run() {

				if (!enterGedrueckt) {

					boolean esGehtWeiter = false;
					while (verweildauer>Zeitaktuell-Zeitgemessen){
						Zeitaktuell=System.currentTimeMillis();		//Aktives Warten
					}
					for (int iiii=0;iiii<=3;iiii++){
						// The stone may still fall if any cell has a free cell below; cells on the
						// floor row override this below.
						if (bewegen[iiii]<150&&lblGen[bewegen[iiii]+10].getBackground()!=Color.red){
							esGehtWeiter = true;
						}
					}
					for (int iiii=0;iiii<=3;iiii++){
						if (bewegen[iiii]>=150){
							esGehtWeiter = false;
						}
					}
					if (esGehtWeiter) {	
						verschiebenbeschaeftigt=false;
						bewegung();
						return;
					}

				}
				// Reached when the stone stays put or Enter was pressed: reset the Enter drop,
				// restore the dwell, then clear rows and spawn.
				enterGedrueckt=false;
				verweildauer=verweildauerstore;
				verschiebenbeschaeftigt=false;
				reihenKontrolle();				//Volle Reihen werden gelöscht
				zufallsGenerator(); 					//Neuer Stein
			}
		}).start();

	}

	//Endbestimmung///////////

	public void gameOver(){

		// Cells 24 and 25 are where every spawned stone ends up after its first step, so red there
		// ends the game.
		if (lblGen[24].getBackground()==Color.red||lblGen[25].getBackground()==Color.red){
			txtGamer.setFocusable(true);
			lblGameOver.setVisible(true);
			lblGameOver.setText("GAME OVER");
			btnNochmal.setVisible(true);
			gameOver=true;
		}
		else{
			// Any red cell in the top two rows also ends the game.
			for (int iii=0;iii<=19;iii++){
				if (lblGen[iii].getBackground()==Color.red){	//wenn Oben
					txtGamer.setFocusable(true);
					lblGameOver.setVisible(true);
					lblGameOver.setText("GAME OVER");
					btnNochmal.setVisible(true);
					jbtnHighScore.setVisible(true);
					gameOver=true;
				}
			}
		}

		cvsAction.setFocusable(true); //muss für listener aufs canvas enabled sein
		cvsAction.requestFocusInWindow();//dito
	}




	//Geräusche

	public void music(){
	}





	//Hochzählung

	public void reihenKontrolle(){			// Volle Reihen werden gelöscht, alles weiter oben wird nach unten gezogen
		int reihenInEinemZug = 0;
		for (int j=0;j<160;j=j+10){
			int roteFelder = 0;
			for (int i=j;i<=j+9;i++){
				if (lblGen[i].getBackground()==Color.red){roteFelder++;}
			}
			if (roteFelder==10){	 //Wenn die Linie voll ist
				reihenInEinemZug++;
				// With multiplier 500 a single row gives 10*500/1000 = 5 points; the second row in
				// one pass adds 5 extra and the fourth 15 extra. Integer division truncates, so
				// Math.round changes nothing.
				if (reihenInEinemZug==2){score= Math.round(score+10*punktemultiplikator/1000);}
				if (reihenInEinemZug==4){score=Math.round(score+30*punktemultiplikator/1000);}
				score=Math.round(score+10*punktemultiplikator/1000);		//Wenn eine Linie voll ist
				lblScore.setText("Score: "+String.valueOf(score));
				for (int ii=j;ii<=j+9;ii++){
					lblGen[ii].setBackground(Color.white);}	//Linie Löschen
				// Only cells above the cleared row move; scanning from 159 down shifts each cell
				// once, from the bottom up, without moving it twice.
				for (int jj=159;jj>=1;jj--){												//159 bis 1, FELDWEISE
					if (lblGen[jj].getBackground()==Color.red&&jj<j)							//Schaue, ob Rot
						{lblGen[jj].setBackground(Color.white);									//Felderweise gelöschten
						lblGen[jj+10].setBackground(Color.red);}									//Nachrückung
				}
			}
		}
	}








	//Buttons/////

	public void btnStart_ActionPerformed(ActionEvent evt) {
		txtGamer.setFocusable(false);
		btnStart.setVisible(false);
		slider.setVisible(false);
		lblOut.setVisible(false);
		lblPunktemultiplikator.setVisible(false);
		lblScore.setText("Score: "+String.valueOf(score));
		int meldung = -1;
		// With the slider at 100..250 or 800..1000 a warning appears; choosing the second option
		// (NO_OPTION) cancels the start, and closing the dialog starts the game.
		if (verweildauer<=250){
			Object[] options = {"Das schaff ich trotzdem", ".... nicht"};
			meldung = JOptionPane.showOptionDialog(null, "Das ist aber etwas schnell", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,  options[1]);
		}
		if (verweildauer>=800){
			Object[] options = {"Ich schlaff nicht ein!", "...zzzzz"};
			meldung = JOptionPane.showOptionDialog(null, "Das ist aber etwas lahm", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,  options[1]);
		}

		if (meldung == JOptionPane.NO_OPTION) {
			btnStart.setVisible(true);
			slider.setVisible(true);
			lblOut.setVisible(true);
			lblPunktemultiplikator.setVisible(true);
		} else {
			for (int i=0;i<160;i++) {lblGen[i].setVisible(true);}
			zufallsGenerator();
		}
	}

	public void btnNochmal_ActionPerformed(ActionEvent evt) {
		txtGamer.setFocusable(false);
		// The finished score is submitted before score and board are reset.
		tetrisHighScore.setHighScore(gamer, score);

		bewegung = 4;
		reihe=0;
		gameOver=false;
		beschleunigt=false;
		fertig=false;
		enterGedrueckt=false;
		score=0;
		lblScore.setText("Score: "+String.valueOf(score));
		drehenbeschaeftigt=false;
		bewegenbeschaeftigt=false;
		verschiebenbeschaeftigt=false;
		lblGameOver.setVisible(false);
		for (int i=0;i<160;i++){
			lblGen[i].setBackground(Color.white);
		}
		zufallsGenerator();
		lblGameOver.setText("");
		btnNochmal.setVisible(false);


	}

	public void jbtnHighScore_ActionPerformed(ActionEvent evt) {
		tetrisHighScore.setVisible(true);
		tetrisHighScore.setHighScore(gamer, score);
		tetrisHighScore.getHighScore(score);
	}

	public void txtGamer_TextValueChanged(TextEvent evt) {
		gamer = txtGamer.getText();
	}

	public static void main(String[] args) {
		new Tetris("Tetris");
	}

}
