import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class EinzelVerbindungsThread extends Thread {

	private Socket socket;

// die Verbindung zum Client

	private ChatServer server;

// dein "Elternfenster"

	private HoerenThread hoerenthread;

// dein Hoeren-Thread, der die Verbindungsthreads
// verwaltet

	private PrintWriter schreiben;

// Hiermit kannst Du zum Client schreiben

	public EinzelVerbindungsThread(Socket socket,
			ChatServer server, HoerenThread hoerenthread) throws IOException {

		this.socket = socket;

		this.hoerenthread = hoerenthread;

		this.server = server;

		// Autoflush is on so each println in senden reaches the client at once. The writer exists
		// before the thread is registered, so anAlleSenden never meets a null writer.
		schreiben = new PrintWriter(socket
				.getOutputStream(), true);

	}

	/**
	 * Runs until the client closes the stream (readLine returns null) or any exception ends the
	 * loop; both paths then unregister and close the socket.
	 */
	public void run() {

		try {

			BufferedReader lesen =
					new BufferedReader(new InputStreamReader(socket
							.getInputStream()));

// Zeile lesen

			String zeile = lesen.readLine();

			while (zeile != null) {

// gelesene Zeile im Fenster ausgeben.

				server.ausgeben(zeile);

// und verbreiten die Zeile an alle Clients

				hoerenthread.anAlleSenden(zeile);

				zeile = lesen.readLine();

			}

		} catch (Exception e) {

// Hauptsache, aus dem try raus, das landet
// jetzt hier mit
// "java.net.SocketException: Connection reset"
// das beigeht sich auf einen plötzlichen Zusammenbruch
// der Socket-Verbindung zum Client

		}

// Thread jetzt beenden.

		hoerenthread.verbindungLoeschen(this);

		try {

			socket.close();

		} catch (IOException e) {

			e.printStackTrace();

		}
	}

	public void senden(String zeile) {

//Hoeren-Thread will mal was rüberboxen

		schreiben.println(zeile);

	}

}
