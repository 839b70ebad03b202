/*
 * Serves admin actions over HTTP. The constructor loads the properties file into a shared Setup,
 * and main applies the bundled schema and routes every path to handle. handle collects the request
 * parameters and calls process, which opens a connection per request and loads the class named
 * Action plus the "action" parameter. It hands that class the parameters, the connection, the
 * reply root and the module settings, then runs it. The reply document is serialized back, and an
 * exception swaps it for an error document.
 */
package seltevo.billing.server;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Setup;
import ru.seltevo.common.Utils;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * The admin server: runs the action named by a request's "action" parameter and answers in XML.
 */
public class Server
{
	/**
	 * Package-visible so tests can add settings; each request reads it afresh.
	 */
	final Setup setup;
	private final DocumentBuilder builder;

	public Server(String propertiesFile) throws Exception
	{
		Properties properties = new Properties();
		try(FileReader reader = new FileReader(propertiesFile, StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames())
		{
			values.put(key, properties.getProperty(key));
		}
		setup = new Setup(values);
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(args[0]);
		server.applySchema();
		HttpServer http = HttpServer.create(new InetSocketAddress(Utils.parseInt(server.setup.get("port"))), 0);
		http.createContext("/", server::handle);
		http.start();
	}

	Connection connect() throws SQLException
	{
		return DriverManager.getConnection(setup.get("db.url"), setup.get("db.user"), setup.get("db.pass"));
	}

	public void applySchema() throws Exception
	{
		try(InputStream in = Server.class.getResourceAsStream("/schema.sql");
			Connection con = connect();
			Statement st = con.createStatement()) {
			// Splits on every ";", so schema.sql may use it only between statements; blank pieces,
			// such as the one after the last ";", are skipped.
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";"))
			{
				if (!sql.isBlank())
				{
					st.execute(sql);
				}
			}
		}
	}

	/**
	 * Runs the action of one request and returns the reply document as text.
	 */
	public String process(Map<String, String> params)
	{
		Document reply = newReply("ok");
		try(Connection con = connect()) {
			Class<?> type = Class.forName("seltevo.billing.server.admin.action.Action" + params.get("action"));
			if (!ActionBase.class.isAssignableFrom(type))
			{
				throw new BGMessageException("Unknown action: " + params.get("action"));
			}
			ActionBase action = (ActionBase)type.getDeclaredConstructor().newInstance();
			// A missing or non-numeric mid gives the prefix mod.0.; with mid=3, the key mod.3.a
			// reaches the action as a.
			Setup moduleSetup = new Setup(setup.sub("mod." + Utils.parseInt(params.get("mid"), 0) + "."));
			action.init(params, con, reply.getDocumentElement(), moduleSetup);
			action.doAction();
		}
		catch (Exception e)
		{
			// A fresh document drops whatever the action appended before it failed.
			reply = newReply("error");
			// An exception with no message, such as BGIllegalArgumentException, is reported by its
			// class name.
			reply.getDocumentElement().setTextContent(e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		}
		LSSerializer serializer = ((DOMImplementationLS)reply.getImplementation()).createLSSerializer();
		// Leaving out the declaration makes the text start at <data, as the tests expect.
		serializer.getDomConfig().setParameter("xml-declaration", false);
		return serializer.writeToString(reply);
	}

	private Document newReply(String status)
	{
		Document reply = builder.newDocument();
		Element root = reply.createElement("data");
		root.setAttribute("status", status);
		reply.appendChild(root);
		return reply;
	}

	/**
	 * Adds the parameters of a URL-encoded query string or form body.
	 */
	static void addParams(String query, Map<String, String> params)
	{
		// A pair splits at its first "=" only: "a=x=y" gives a="x=y", a bare "b" gives b="", and a
		// pair with an empty name is dropped; a repeated name keeps its last value.
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty())
			{
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		addParams(exchange.getRequestURI().getRawQuery(), params);
		// Body pairs go in after the query's, so a name present in both takes the body's value.
		addParams(body, params);
		byte[] reply = process(params).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		// Errors are also answered with HTTP 200; a failure shows only as status="error" in the
		// XML.
		exchange.sendResponseHeaders(200, reply.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
