/*
 * Parses an XML response body into a DOM and returns its root element rather than the Document. A
 * new factory is configured on each call so that entity and XInclude handling is set before any
 * parsing. Configuration and syntax errors both become a KsfException marked SERVER_ERROR, and the
 * body stream is closed once opened.
 */
package com.alsarel.ksf.client.impl;

import com.alsarel.ksf.common.KsfException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLResponseParser extends ResponseParser {
  @Override
  public Object processResponse(HttpEntity entity) throws IOException {
    InputStream input = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // do not resolve external entities from server responses
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // XInclude is off, and entity references stay as nodes instead of being expanded in place.
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      input = entity.getContent();
      Document doc = builder.parse(input);
      return doc.getDocumentElement();
    } catch (ParserConfigurationException e) {
      throw new KsfException(KsfException.ErrorCode.SERVER_ERROR, "parsing error", e);
    } catch (SAXException e) {
      throw new KsfException(KsfException.ErrorCode.SERVER_ERROR, "parsing error", e);
    } finally {
      if (input != null)
        try {
          input.close();
        } catch (Throwable ignore) {
        }
    }
  }
}
