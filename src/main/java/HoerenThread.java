import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class HoerenThread extends Thread {

	private ChatServer server;

// Startfenster

	private int port;

	private Vector verbindungen = new Vector();

// Liste von Verbindungsthreads

	public HoerenThread(ChatServer server, int port) {

		this.server = server;

		this.port = port;
	}

	public void run() {

		try (ServerSocket serversocket = new ServerSocket(port)) {

			server.hoerenOK(serversocket.getLocalPort());

			while (true) {

// warte endlos auf neue Clients

				Socket socket = serversocket.accept();

// Verbindung anheben

				EinzelVerbindungsThread verbindung =
						new EinzelVerbindungsThread(socket, server, this);

				verbindungen.add(verbindung);

				server.neuerClient(verbindungen.size());

				verbindung.start();

			}

		} catch (IOException e) {

			server.hoerenNichtOK(e.getLocalizedMessage());

		}

	}

	/**
	 * Called concurrently from every connection thread; it iterates over a copy, so a
	 * verbindungLoeschen meanwhile neither shifts nor shortens the list being sent to.
	 */
	public void anAlleSenden(String zeile) {

//eine Zeile an alle Clients schicken

//über alle Verbindungen iterieren

		Object[] alle = verbindungen.toArray();

		for (int i = 0; i < alle.length; i++) {

			EinzelVerbindungsThread verbindung =
					(EinzelVerbindungsThread)
					alle[i];

			verbindung.senden(zeile);

		}
	}

	public void verbindungLoeschen(
			EinzelVerbindungsThread einzelverbindungsthread) {

//Aufruf kommt von einem EinzelVerbindungsThread,
//der ein braver Mensch ist und sein Dasein beenden
//möchte

		verbindungen.remove(einzelverbindungsthread);

		// Reports the size after removal, so the last client leaving gives 0.
		server.clientWeg(verbindungen.size());
	}
}
