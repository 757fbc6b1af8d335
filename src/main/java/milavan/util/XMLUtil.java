package milavan.util;

import net.sf.json.xml.XMLSerializer;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;

/**
 * @see   顺丰应答报文(xml)转json文本
 */
public class XMLUtil {

    /**
     * xml转json,属性名前加@
     */
    public static String xml2Json(String xml) {
        // Uses json-lib, not the dom4j conversion below, so the output shapes differ.
        return new XMLSerializer().read(xml).toString();
    }

    /**
     * xml转json,属性与子节点同为键(有属性的节点文本为#text),同名子节点合为数组
     */
    public static String XML2JsonSpec(String xml) throws DocumentException {
        return toJson(DocumentHelper.parseText(xml).getRootElement()).toString();
    }

    private static JSONObject toJson(Element element) {
        JSONObject json = new JSONObject();
        for (Object each : element.attributes()) {
            Attribute attribute = (Attribute) each;
            // Attributes and child elements share one key space. A child named like an attribute
            // is accumulated with it into an array.
            json.put(attribute.getName(), attribute.getValue());
        }
        // Only leaf elements get #text, trimmed. Text mixed with child elements is dropped.
        if (element.elements().isEmpty() && element.getTextTrim().length() > 0) {
            json.put("#text", element.getTextTrim());
        }
        for (Object each : element.elements()) {
            Element child = (Element) each;
            // A leaf child with no attributes becomes a plain string. <a>1</a> gives "a":"1", but
            // <a x="y">1</a> gives "a":{"x":"y","#text":"1"}.
            boolean text = child.elements().isEmpty() && child.attributes().isEmpty();
            // accumulate makes an array only when a name repeats. A single child stays a string or
            // object, so readers must accept both shapes. The root's own name is not included.
            json.accumulate(child.getName(), text ? child.getTextTrim() : toJson(child));
        }
        return json;
    }
}
