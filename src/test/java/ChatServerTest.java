/*
 * Tests drive a ChatServer window through its own AWT components and talk to it over real loopback
 * sockets. Each test builds the window with starten, clicks the listen button on the event queue,
 * and polls the status label until the expected text appears. Client sockets go into a shared
 * list, so the @After method closes them all before disposing the window. Port 0 lets the system
 * pick a free port, which is then read back from the status text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

// startet das echte Fenster (unter Xvfb) und spricht mit echten Sockets auf 127.0.0.1
public class ChatServerTest {

	private ChatServer server;

	private TextField txtPort;

	private Button butHoeren;

	private List lstAusgabe;

	private Label lblStatus;

	private ArrayList<Socket> sockets = new ArrayList<Socket>();

	/**
	 * Components are found by position, so the casts depend on the window's layout order and fail
	 * with ClassCastException if that order changes.
	 */
	private void starten() {

		server = new ChatServer();

		// Fenster: oben das Panel (Label, Port, Button), Mitte die Liste, unten der Status
		Container panOben = (Container) server.getComponent(0);

		txtPort = (TextField) panOben.getComponent(1);

		butHoeren = (Button) panOben.getComponent(2);

		lstAusgabe = (List) server.getComponent(1);

		lblStatus = (Label) server.getComponent(2);

	}

	/**
	 * server stays null in tests that never call starten, such as
	 * sendenGehtSofortNachDemVerbinden, so dispose is guarded.
	 */
	@After
	public void aufraeumen() throws Exception {

		for (Socket socket : sockets) {
			socket.close();
		}

		if (server != null) {
			server.dispose();
		}

	}

	private void hoeren(String port) throws Exception {

		txtPort.setText(port);

		// invokeAndWait runs the handler on the event dispatch thread and returns only after it
		// finishes, so a status set synchronously can be asserted at once, as ungueltigePortnummer
		// does.
		EventQueue.invokeAndWait(() -> butHoeren.dispatchEvent(
				new ActionEvent(butHoeren, ActionEvent.ACTION_PERFORMED, "Hören")));

	}

	/**
	 * Polls every 10 ms for up to 10 seconds and then checks once more, so a timeout fails with
	 * the current status text in the message.
	 */
	private void warte(BooleanSupplier bedingung) throws Exception {

		long ende = System.currentTimeMillis() + 10000;

		while (!bedingung.getAsBoolean() && System.currentTimeMillis() < ende) {
			Thread.sleep(10);
		}

		assertTrue("Status: " + lblStatus.getText(), bedingung.getAsBoolean());

	}

	private void warteStatus(String status) throws Exception {

		warte(() -> lblStatus.getText().equals(status));

	}

	private int hoerenAufFreiemPort() throws Exception {

		hoeren("0");

		warte(() -> lblStatus.getText().startsWith("Ich höre"));

		// Strips every non-digit, so "Ich höre auf Port 51234." gives 51234; this works only while
		// the status holds no other digits.
		return Integer.parseInt(lblStatus.getText().replaceAll("\\D", ""));

	}

	private Socket verbinden(int port) throws Exception {

		Socket socket = new Socket("127.0.0.1", port);

		// A read timeout makes a readLine that gets no data fail after 10 seconds instead of
		// hanging the test.
		socket.setSoTimeout(10000);

		sockets.add(socket);

		return socket;

	}

	private static BufferedReader lesen(Socket socket) throws Exception {

		return new BufferedReader(new InputStreamReader(socket.getInputStream()));

	}

	@Test
	public void fensterStartet() {

		starten();

		assertEquals("ChatServer", server.getTitle());

		assertEquals("4711", txtPort.getText());

		assertEquals("Der Server ist nicht aktiv.", lblStatus.getText());

	}

	@Test
	public void ungueltigePortnummer() throws Exception {

		starten();

		// "abc" is not a number and 65536 is one above the largest port. The status is cleared
		// first, so each assertion shows that this click set the message again.
		for (String port : new String[] { "abc", "65536" }) {

			lblStatus.setText("");

			hoeren(port);

			assertEquals("Bitte gültige Portnummer (0-65535) angeben.", lblStatus.getText());

			assertTrue(butHoeren.isEnabled() && txtPort.isEnabled());

		}

	}

	@Test
	public void belegterPort() throws Exception {

		starten();

		try (ServerSocket belegt = new ServerSocket(0)) {

			String fehler = null;

			// The expected text comes from a failed bind on the same busy port, so the comparison
			// does not depend on the system's wording or locale.
			try {
				new ServerSocket(belegt.getLocalPort()).close();
			} catch (BindException e) {
				fehler = e.getLocalizedMessage();
			}

			hoeren("" + belegt.getLocalPort());

			warte(() -> butHoeren.isEnabled() && txtPort.isEnabled());

			assertEquals(fehler, lblStatus.getText());

		}

	}

	@Test
	public void hoertAufGebundenemPort() throws Exception {

		starten();

		int port = hoerenAufFreiemPort();

		assertEquals("Ich höre auf Port " + port + ".", lblStatus.getText());

		assertFalse(butHoeren.isEnabled() || txtPort.isEnabled());

	}

	@Test
	public void clientsKommenUndGehen() throws Exception {

		starten();

		int port = hoerenAufFreiemPort();

		Socket a = verbinden(port);

		warteStatus("Momentan befindet sich ein Client im Chat.");

		Socket b = verbinden(port);

		warteStatus("Momentan befinden sich 2 Clients im Chat.");

		assertEquals("=== ein neuer Client ist dazugekommen ===", lstAusgabe.getItem(1));

		b.close();

		warteStatus("Momentan befindet sich nur ein Client im Chat.");

		assertEquals("=== ein Client hat den Chat verlassen ===", lstAusgabe.getItem(2));

		a.close();

		warteStatus("Momentan befindet sich kein Client im Chat.");

	}

	@Test
	public void zeileGehtAnAlle() throws Exception {

		starten();

		int port = hoerenAufFreiemPort();

		Socket a = verbinden(port);

		Socket b = verbinden(port);

		warteStatus("Momentan befinden sich 2 Clients im Chat.");

		new PrintWriter(a.getOutputStream(), true).println("Hallo");

		// The sender also receives its own line, just like the other client.
		assertEquals("Hallo", lesen(a).readLine());

		assertEquals("Hallo", lesen(b).readLine());

		warte(() -> lstAusgabe.getItemCount() == 3);

		// After the third list entry, the newest line is expected to be the selected item.
		assertEquals("Hallo", lstAusgabe.getSelectedItem());

	}

	@Test
	public void zeileErreichtAlleAuchWennAndereGehen() throws Exception {

		starten();

		int port = hoerenAufFreiemPort();

		for (int i = 0; i < 40; i++) {
			verbinden(port);
		}

		warteStatus("Momentan befinden sich 40 Clients im Chat.");

		// The last client sends 200 lines while the first 20 disconnect, and each of the remaining
		// 20 must still receive every line in order.
		PrintWriter schreiben = new PrintWriter(sockets.get(39).getOutputStream(), true);

		for (int i = 0; i < 200; i++) {
			schreiben.println("Zeile " + i);
		}

		// die vorderen Clients gehen, während die Zeilen an die hinteren verbreitet werden
		for (int i = 0; i < 20; i++) {

			sockets.get(i).close();

			// The short pause spreads the disconnects over the time the lines are being sent out.
			Thread.sleep(1);

		}

		for (Socket bleibt : sockets.subList(20, 40)) {

			BufferedReader lesen = lesen(bleibt);

			for (int i = 0; i < 200; i++) {
				assertEquals("Zeile " + i, lesen.readLine());
			}

		}

	}

	@Test
	public void sendenGehtSofortNachDemVerbinden() throws Exception {

		try (ServerSocket serversocket = new ServerSocket(0)) {

			Socket client = verbinden(serversocket.getLocalPort());

			Socket socket = serversocket.accept();

			sockets.add(socket);

			// der Thread ist noch nicht gestartet, kann aber schon Zeilen bekommen
			new EinzelVerbindungsThread(socket, null, null).senden("Hallo");

			assertEquals("Hallo", lesen(client).readLine());

		}

	}

	@Test
	public void keineGeisterNachSchnellemSchliessen() throws Exception {

		starten();

		int port = hoerenAufFreiemPort();

		for (int i = 0; i < 40; i++) {
			// Forty connections close right away. The one real client must then get its echo, and
			// the count must fall to zero, so none of the closed ones stays counted.
			new Socket("127.0.0.1", port).close();
		}

		Socket letzter = verbinden(port);

		new PrintWriter(letzter.getOutputStream(), true).println("da");

		assertEquals("da", lesen(letzter).readLine());

		letzter.close();

		warteStatus("Momentan befindet sich kein Client im Chat.");

	}

}
