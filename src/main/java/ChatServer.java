import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ChatServer extends Frame {

	private TextField txtPort = new TextField("4711", 8);

	private Button butHoeren = new Button("Hören");
	// der Hören-Button

	private Label lblStatus = new Label(
			"Der Server ist nicht aktiv.");

//Zeile für das Label, in dem der aktuelle Status gezeigt wird

	private List lstAusgabe = new List();

//Liste von dem, was die Clients eintragen

	private int anzahlClients = 0;

//Anzahl der Clients, die gerade mit dem Server verbunden sind

	public static void main(String[] args) {

		new ChatServer();

	}

	public ChatServer() {

//Konstruktor für den Server

		this.setTitle("ChatServer");

		this.setSize(400, 300);

		this.setLayout(new BorderLayout());

		Panel panOben = new Panel(new FlowLayout(FlowLayout.LEFT));

		panOben.add(new Label("Port:"));

		panOben.add(txtPort);

		panOben.add(butHoeren);

		this.add(panOben, BorderLayout.NORTH);

		this.add(lstAusgabe, BorderLayout.CENTER);

		this.add(lblStatus, BorderLayout.SOUTH);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		butHoeren.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				hoeren();
			}

		});

		txtPort.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				hoeren();
			}

		});

		this.setVisible(true);

	}

	/**
	 * Disables the button first so a second click cannot start another HoerenThread on the same
	 * port; every failure path below turns it back on.
	 */
	private void hoeren() {

//diesen Methode wird ausgeführt, wenn in der GUI der Hören-Button
// angeklickt oder Return im Port-TextField eingetragen wird.

//Wir versuchen, ne Nummer in txtPort einzuholen und starten dann
//einen neuen Thread,
//der dann später in einem try-catch-Block sein Werk verrichten wird.

		//GUI deaktivieren bis die Verbindung besteht oder Fehlermeldung kommt
		butHoeren.setEnabled(false);

		try {

			// Portnummer einlesen

			int port = Integer.parseInt(txtPort.getText());

			// Integer.parseInt accepts negative and oversized values, so the range 0 to 65535 is
			// checked separately. Port 0 passes and lets the system pick a free port.
			if (port < 0 || port > 65535) {

				// Portnummer out-of-range

				lblStatus.setText("Bitte gültige" +
						" Portnummer (0-65535) angeben.");

				butHoeren.setEnabled(true);

			} else {

				lblStatus.setText("Ich versuche, auf Port " +
						port + " zu hören. .......");

				txtPort.setEnabled(false);

				new HoerenThread(this, port).start();

			}

		} catch (NumberFormatException nfe) {

//wir können die eingelesene Zeile nicht in einen int wandeln

			lblStatus.setText("Bitte gültige Portnummer" +
					" (0-65535) angeben.");

			butHoeren.setEnabled(true);
		}

	}

	public void ausgeben(String text) {

//Zeile im Fenster ausgeben und wieder ausgewählt

		lstAusgabe.add(text);

		// Selecting the last entry keeps the newest line highlighted, e.g. after the 5th add,
		// index 4 is selected.
		lstAusgabe.select(lstAusgabe.getItemCount() - 1);

	}

	/**
	 * The parameter hides the field anzahlClients, so the field stays 0 and the count shown is
	 * whatever HoerenThread passes in.
	 */
	public void neuerClient(int anzahlClients) {

//Meldung, wenn neuer Client an den Start geht

		ausgeben("=== ein neuer Client ist dazugekommen" +
				" ===");

		switch (anzahlClients) {

//wenn anzahlClients = 0 ist

		case 0:

			// Never reached from HoerenThread, which calls this after adding, so the size is at
			// least 1.
			lblStatus.setText("Momentan befindet sich" +
					" kein Client im Chat.");

			break;

		case 1:

			lblStatus.setText("Momentan befindet sich" +
					" ein Client im Chat.");

			break;

		default:

//Anzahl der Clients ist größer als 1

			lblStatus.setText("Momentan befinden sich "
					+ anzahlClients +
					" Clients im Chat.");

		}

	}

	public void clientWeg(int anzahlClients) {

//Meldung, wenn ein Client sich ausgeloggt hat.

		ausgeben("=== ein Client hat den Chat" +
				" verlassen ===");

		switch (anzahlClients) {

//wenn anzahlClients = 0 ist

		case 0:

			lblStatus.setText("Momentan befindet sich" +
					" kein Client im Chat.");

			break;

		case 1:

			lblStatus.setText("Momentan befindet sich" +
					" nur ein Client im Chat.");

			break;

		default:

//Anzahl der Clients ist größer als 1

			lblStatus.setText("Momentan befinden sich "
					+ anzahlClients +
					" Clients im Chat.");

		}

	}

	/**
	 * Called from the listening thread, not the AWT event thread, once the ServerSocket is bound;
	 * it clears the output left from earlier attempts.
	 */
	public void hoerenOK(int port) {

// --> wird vom HoerenThread aufgerufen, wenn er sicher ist, dass er auf
// dem Port horcht

		lstAusgabe.removeAll();

		lblStatus.setText("Ich höre auf Port " + port + ".");

		butHoeren.setEnabled(false);

		txtPort.setEnabled(false);

	}

	public void hoerenNichtOK(String text) {

		// --> wird vom HoerenThread aufgerufen,
		// wenn es nicht klappt, den Port zu erobern

		lblStatus.setText(text);

		butHoeren.setEnabled(true);

		txtPort.setEnabled(true);

	}

	public void sendenNichtOK(String text) {

// Fehlermeldung in der Statuszeile anzeigen

		lblStatus.setText(text);

	}

}
