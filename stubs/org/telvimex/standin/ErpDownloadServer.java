// Stand-in server for the ERP's attachment download: downEndFile.htm?attaId=N answers the file
// N.cdr from a folder, or 404 when there is none.
package org.telvimex.standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.telvimex.kernel.Global;

public class ErpDownloadServer
{
	private final File dir;

	private ErpDownloadServer(File dir)
	{
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException
	{
		int port = Global.getInt("standin", "erpPort", 8093);
		String dir = Global.getString("standin", "erpDir", "./data/erp");
		start(port, dir);
		System.out.println("ERP download on http://127.0.0.1:" + port + "/downEndFile.htm?attaId=, files from " + dir);
	}

	/** Starts the server on 127.0.0.1 serving dir; port 0 takes a free port. */
	public static HttpServer start(int port, String dir) throws IOException
	{
		ErpDownloadServer erp = new ErpDownloadServer(new File(dir));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/downEndFile.htm", erp::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getQuery();
		String id = query != null && query.startsWith("attaId=") ? query.substring(7) : "";
		File file = new File(dir, id + ".cdr");
		if (!id.matches("\\d+") || !file.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody())
		{
			Files.copy(file.toPath(), out);
		}
	}
}
