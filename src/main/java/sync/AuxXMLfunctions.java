/*
 * Small network and DOM helpers: fetch a response body as text, parse it into a DOM Document, and
 * read one element's text from it.
 */
package sync;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AuxXMLfunctions {

	/**
	 * Retorna o corpo da resposta de um GET no endereço informado.
	 * Um status de erro do servidor lança uma IOException.
	 */
	public static String getXML(String url) throws Exception {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream corpo = conexao.getInputStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body yields no token and the method returns an empty
			// string.
			Scanner leitor = new Scanner(corpo, "UTF-8").useDelimiter("\\A");
			String xml = leitor.hasNext() ? leitor.next() : "";
			leitor.close();
			return xml;
		} finally {
			conexao.disconnect();
		}
	}

	public static Document XMLfromString(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Retorna o texto do primeiro elemento filho com o nome informado,
	 * ou "" quando não existe ou está vazio.
	 */
	public static String getValue(Element elemento, String nome) {
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, and getTextContent joins the text of every node below the match.
		NodeList nodos = elemento.getElementsByTagName(nome);
		if (nodos.getLength() == 0) {
			return "";
		}
		return nodos.item(0).getTextContent();
	}
}
