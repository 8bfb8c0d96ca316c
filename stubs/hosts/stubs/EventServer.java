/*
 * Stand-in for the event server (http://app.example/bridarel/api/producao/2.0/importa_evento.php),
 * which can't be had here. GET importa_evento.php?codigo=N answers the rows of a data file
 * (stubs/eventos.xml) whose PRO_I_CODIGO is N, none for an unknown code. The app's URL stays as it
 * is: the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort send it here.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class EventServer {

    private EventServer() {
    }

    /** Serves the data file on 127.0.0.1 at the port that http.proxyPort names. */
    public static HttpServer start(File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/bridarel/api/producao/2.0/importa_evento.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String code = query != null && query.startsWith("codigo=") ? query.substring("codigo=".length()) : "";
            byte[] body;
            try {
                body = rowsOf(data, code);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static byte[] rowsOf(File data, String code) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        Element root = doc.getDocumentElement();
        Node row = root.getFirstChild();
        while (row != null) {
            Node next = row.getNextSibling();
            if (!(row instanceof Element)
                    || !code.equals(((Element) row).getElementsByTagName("PRO_I_CODIGO").item(0).getTextContent())) {
                root.removeChild(row);
            }
            row = next;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }
}
