import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TetrisHighScore extends JDialog {
    private TextArea txaHighScore = new TextArea("", 1, 1, TextArea.SCROLLBARS_VERTICAL_ONLY);

    public TetrisHighScore(Frame parent, boolean sichtbahrkeit) {
        super(parent);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                TetrisHighScore.this.setVisible(false);
            }
        });

        int frameWidth = 300;
        int frameHeight = 300;

        setSize(frameWidth, frameHeight);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog on the screen; with a 1920x1080 screen x is 810 and y is 390.
        int x = (d.width - getSize().width) / 2;
        int y = (d.height - getSize().height) / 2;

        setLocation(x, y);
        // A null layout means the text area only appears through its explicit bounds.
        Panel cp = new Panel(null);
        add(cp);

        txaHighScore.setBounds(48, 24, 169, 209);
        txaHighScore.setText("\n");
        cp.add(txaHighScore);

        setResizable(false);
        setVisible(sichtbahrkeit);
    }

    // Save HighScore method mit varibale Namen und Score
    public void setHighScore(String gamer, int score) {
        // Opens in append mode, so scores accumulate in the working directory's HighScore.txt
        // and duplicates are kept unsorted; the file is closed even when writing fails.
        try (FileWriter file = new FileWriter("HighScore.txt", true)) {
            // Each entry starts with a newline rather than ending with one, so the file never ends
            // in a newline and its first line is empty; readers must skip blank lines.
            file.write("\n" + gamer + ": " + String.valueOf(score));

        } catch (IOException ex) {
            JOptionPane.showConfirmDialog(null, "HighScore.txt nicht gefunden",
                    "Error:" + ex, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        }
    }

    // Lists every line of the high score file in the text area
    public void getHighScore(int score) {
        try (BufferedReader file = new BufferedReader(new FileReader("HighScore.txt"))) {
            String text;
            // The area is emptied first, so each entry is listed once; the score argument is not used.
            txaHighScore.setText("");
            while ((text = file.readLine()) != null)
                txaHighScore.append(text + "\n");
        } catch (IOException ex) {
            JOptionPane.showConfirmDialog(null, "HighScore.txt nicht gefunden",
                    "Error:" + ex, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        }
    }
}
