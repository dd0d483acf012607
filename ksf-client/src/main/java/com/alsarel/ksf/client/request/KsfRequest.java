package com.alsarel.ksf.client.request;

import com.alsarel.ksf.client.impl.ResponseParser;
import com.alsarel.ksf.common.ContentStream;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the server: a method, a path under the base url, and parameters kept in the order
 * they were set.
 */
public class KsfRequest {
  public enum METHOD { GET, POST, PUT, DELETE, HEAD }

  private final METHOD method;
  private final String path;
  private final Map<String, String> parameters = new LinkedHashMap<String, String>();
  private ContentStream contentStream;
  private ResponseParser responseParser;

  public KsfRequest(String path) {
    this(METHOD.GET, path);
  }

  public KsfRequest(METHOD method, String path) {
    this.method = method;
    this.path = path;
  }

  public METHOD getMethod() {
    return method;
  }

  public String getPath() {
    return path;
  }

  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  public void setParameter(String name, int value) {
    setParameter(name, String.valueOf(value));
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public Iterator<String> getParameterNamesIterator() {
    return parameters.keySet().iterator();
  }

  /**
   * "" without parameters, else "?" and the UTF-8 URL-encoded name=value pairs joined by "&".
   */
  public String getQueryString() throws UnsupportedEncodingException {
    StringBuilder buf = new StringBuilder();
    for (Map.Entry<String, String> p : parameters.entrySet()) {
      buf.append(buf.length() == 0 ? '?' : '&');
      buf.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
    }
    return buf.toString();
  }

  public ContentStream getContentStream() {
    return contentStream;
  }

  public void setContentStream(ContentStream contentStream) {
    this.contentStream = contentStream;
  }

  /**
   * Null by default: RestClient then discards the body and returns true.
   */
  public ResponseParser getResponseParser() {
    return responseParser;
  }

  public void setResponseParser(ResponseParser responseParser) {
    this.responseParser = responseParser;
  }
}
