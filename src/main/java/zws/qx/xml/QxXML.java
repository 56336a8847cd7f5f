package zws.qx.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import zws.qx.program.QxInstruction;

/**
 * An XML document of a request or an answer, parsed when built.
 */
public class QxXML {

    /**
     * Bad XML throws. Read as characters, the text's declared encoding does no harm.
     */
    public QxXML(String xml) {

        // Kept as given, so toString answers the exact text, declaration included.
        text = xml;

        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Any setup or parse failure becomes unchecked, so callers need no throws clause.
            throw new IllegalArgumentException("bad XML: " + e.getMessage(), e);
        }
    }

    public QxInstruction toQxProgram() {

        return new QxInstruction(document.getDocumentElement());
    }

    /**
     * The elements of the given name, in document order.
     */
    public List<QxInstruction> getInstructions(String name) {

        List<QxInstruction> instructions = new ArrayList<QxInstruction>();
        // This matches at any depth, so a find nested under qx, ilink-qx and open-repository is
        // still found.
        NodeList nodes = document.getElementsByTagName(name);

        for (int i = 0; i < nodes.getLength(); i++) {
            instructions.add(new QxInstruction((Element) nodes.item(i)));
        }
        return instructions;
    }

    /**
     * The text, made fit to stand in an attribute value.
     */
    public static String escape(Object text) {

        // The ampersand goes first, so the ampersands of the other entities are not escaped twice.
        // For example, a<b&c gives a&lt;b&amp;c. Null becomes the text null.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public String toString() {

        return text;
    }

    private String text;

    private Document document;
}
