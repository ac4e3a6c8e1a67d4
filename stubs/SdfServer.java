// Stand-in for the distribution site of 数値地図2500（空間データ基盤） (http://sdf.gsi.go.jp/),
// which cannot be reached from here: answers a GET with the file under FOLDER at the URL's path.
// Start: java stubs/SdfServer.java PORT FOLDER; the program reaches it as its HTTP proxy.
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SdfServer
{
	public static HttpServer start(final int port, final File folder)
			throws IOException
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(final HttpExchange exchange) throws IOException
			{
				final File file = new File(folder, exchange.getRequestURI()
						.getPath());
				if (file.isFile())
				{
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
				else
					exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
	
	public static void main(final String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
