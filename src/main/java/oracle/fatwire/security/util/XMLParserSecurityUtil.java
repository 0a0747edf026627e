/*
 * Hardens the three JAXP factory types against loading external entities, DTDs and stylesheets,
 * and builds StAX readers from a factory hardened that way. Each public secureParser overload
 * forwards to the private disableXXE overload for the same factory type. That overload changes the
 * factory in place, so it must be called before the factory creates any builder, transformer or
 * reader. The getSecureXMLStreamReader methods create a fresh XMLInputFactory per call and harden
 * it before creating the reader; the String form turns the text into a UTF-8 byte stream and
 * reuses the InputStream form.
 */
package oracle.fatwire.security.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerFactory;

/**
 * Secure parsing of XML input.
 * 
 *  This class has methods so that parsing of XML inputs are done in 
 *  secure manner. The following factories are supported :
 *  	javax.xml.parsers.DocumentBuilderFactory
 *  	javax.xml.transform.TransformerFactory
 *  	javax.xml.stream.XMLInputFactory
 *  
 *  For any objects created through the above factories, secureParser(...)
 *  has to be called before the objects can be used, to ensure secure parsing.
 *  
 *  Additionally, there are utility methods to get secured version of 
 *  XMLStreamReader, either from an InputStream or from a String (xml).
 */
public class XMLParserSecurityUtil {

    /**
     * Secures the parser to be used for parsing XML. This method must be called for the
     * DocumentBuilderFactory object before using it to parse XML.
     * 
     * @param dbf The DocumentBuilderFactory object which needs to be secured
     * @throws Exception
     */
    public static void secureParser(final DocumentBuilderFactory dbf) throws Exception {
        disableXXE(dbf);
    }
    
    /**
     * Secures the parser to be used for parsing XML. This method must be called for the
     * TransformerFactory object before using it to parse XML.
     * 
     * @param tf The TransformerFactory object which needs to be secured
     * @throws Exception
     */
    public static void secureParser(final TransformerFactory tf) throws Exception {
    	disableXXE(tf);
    }
    
    /**
     * Secures the properties of XMLInputFactory that is used to create XMLStreamReader.
     *    
     * @param xif The XMLInputFactory object which needs to be secured
     * @throws Exception
     */
    public static void secureParser(final XMLInputFactory xif) throws Exception {
    	disableXXE(xif);
    }
    
    // Do not allow external entity resolution
    private static void disableXXE(final DocumentBuilderFactory dbf) throws ParserConfigurationException {
        // Turns off the SAX features for external general and parameter entities; setFeature
        // throws ParserConfigurationException when the implementation does not support a feature,
        // and that exception reaches the caller of secureParser.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // XInclude stays off, and entity references are kept as reference nodes rather than
        // replaced by their content.
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
    }

    // Do not allow external XML Stylesheet
    // Do not allow external DTD
    private static void disableXXE(final TransformerFactory tf) {
        // Under the JAXP XMLConstants definitions, an empty protocol list for these attributes
        // allows no protocol, so neither an external DTD nor an external stylesheet can be
        // fetched; an implementation that does not recognise an attribute throws
        // IllegalArgumentException.
        tf.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
        tf.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
    }
    
    // Do not allow external entity resolution
    private static void disableXXE(final XMLInputFactory xif) {
        // This is the standard StAX external-entity property; setProperty throws
        // IllegalArgumentException if the implementation does not support it.
        xif.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
    }
    
    /**
     * Utility method that returns an XMLStreamReader from the passed InputStream.
     * This should be used for XML parsing rather than other overloaded method so that
     * we allow only secured XML parsing.
     * 
     * @param in The input stream
     * @return XMLStreamReader
     * @throws Exception if any parsing error occurs
     */
    public static XMLStreamReader getSecureXMLStreamReader(final InputStream in) throws Exception {
        
        // With a new factory per call, the hardening of one reader never depends on factory state
        // left by earlier calls.
        final XMLInputFactory xif = XMLInputFactory.newFactory();
    	secureParser(xif);
    	return xif.createXMLStreamReader(in);
    }
    
    /**
     * Utility method that returns an XMLStreamReader from the passed xml String.
     * This should be used for XML parsing rather than other overloaded method so that
     * we allow only secured XML parsing.
     * 
     * @param xml The xml as string
     * @return XMLStreamReader
     * @throws Exception if any parsing error occurs
     */
    public static XMLStreamReader getSecureXMLStreamReader(final String xml) throws Exception {
        
        // The whole string is encoded as UTF-8 bytes in memory; a null xml fails here with
        // NullPointerException.
        final InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));        
        return getSecureXMLStreamReader(in);
    }
}
