// Part of the host stand-in: a web server on this machine (127.0.0.1) that serves the files of a
// folder, for scripts of the start whose data points at web addresses (e.g. the friend photos
// that the Facebook stand-in's Graph documents name).
package gamestub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebServer
{
	/** Serves folder/NAME at http://127.0.0.1:port/NAME until the process ends; a missing file is 404. */
	public static String serve(String folder, int port) throws Exception
	{
		final File root = new File(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange ->
		{
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
