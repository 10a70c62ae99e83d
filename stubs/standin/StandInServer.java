// Stand-in for the servers the code talks to, which can't be had here: the tracking and ad-control
// hosts of UrlBuilder and the download hosts that their answers name. It listens on 127.0.0.1;
// a run reaches it through the JVM's HTTP proxy settings (useAsProxy), so every URL stays as the
// code builds it. Each request's full URL is kept in `requests` and printed. A path that is a
// file under the folder the run gives is answered with that file; else a tracking path gets an
// empty 200, and any other path (the ad-control requests among them) a 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
	/** The path prefixes of UrlBuilder's tracking (stat_*, cku_fail) hit types. */
	private static final String[] TRACKING = { "/stat30/", "/exit30/", "/gift30/", "/list31/", "/own30/",
			"/inapp30/", "/cku30/", "/adupdate30/home/adupdate/2", "/notifycku31/home/" };
	/** The path of the notify-CKU request, which shares its prefix with the notify-CKU hits. */
	private static final String NOTIFY_CKU_REQUEST = "/notifycku31/home/notifycku/1";

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File folder;
	private final HttpServer server;

	public StandInServer(File folder) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Sends the JVM's plain-HTTP traffic through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri.toString());
		System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + uri);
		File file = new File(folder, uri.getPath()).getCanonicalFile();
		byte[] body = new byte[0];
		int status = 404;
		if (file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator)) {
			body = Files.readAllBytes(file.toPath());
			status = 200;
		} else {
			for (String prefix : TRACKING) {
				if (uri.getPath().startsWith(prefix) && !uri.getPath().equals(NOTIFY_CKU_REQUEST)) {
					status = 200;
				}
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
