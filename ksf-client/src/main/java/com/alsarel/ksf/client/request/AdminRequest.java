/*
 * Factory methods for module administration requests, each building a path under "/modules" from
 * its arguments and attaching the parser that matches the expected reply. Module, domain and
 * dictionary arguments become path segments, so the shape of each path selects the operation
 * together with the HTTP method; reload instead names its target through parameters.
 */
package com.alsarel.ksf.client.request;

import com.alsarel.ksf.client.impl.JSONResponseParser;
import com.alsarel.ksf.client.impl.StringResponseParser;
import com.alsarel.ksf.common.ContentStreamBase;

public class AdminRequest extends KsfRequest {

  private static final String BASE_PATH = "/modules";
  
  public static KsfRequest getModuleList() {
    KsfRequest req = new AdminRequest();
    // The module list is read as a JSON array of strings.
    req.setResponseParser(new JSONResponseParser(String[].class));
    return req;
  }

  public static KsfRequest getDomainList(String module) {
    KsfRequest req = new AdminRequest(METHOD.GET, module);
    // The domains of a module are read as a JSON array of integers.
    req.setResponseParser(new JSONResponseParser(int[].class));
    return req;
  }

  public static KsfRequest getModuleInfo(String module, int domain) {
    KsfRequest req = new AdminRequest(METHOD.GET, module, domain);
    req.setResponseParser(new StringResponseParser());
    return req;
  }

  public static KsfRequest readFileToString(String module, int domain, String dictionary) {
    KsfRequest req = new AdminRequest(METHOD.GET, module, domain, dictionary);
    req.setResponseParser(new StringResponseParser());
    return req;
  }

  public static KsfRequest writeStringToFile(String module, int domain, String dictionary, boolean append,
      String content) {
    // A POST with a content stream, so RestClient puts append in the URL query string and sends
    // the content as the body.
    KsfRequest req = new AdminRequest(METHOD.POST, module, domain, dictionary);
    req.setParameter("append", String.valueOf(append));
    req.setContentStream(new ContentStreamBase.StringStream(content));
    req.setResponseParser(new StringResponseParser());
    return req;
  }

  public static KsfRequest addDomain(String module, int domain) {
    KsfRequest req = new AdminRequest(METHOD.PUT, module, domain);
    req.setResponseParser(new StringResponseParser());
    return req;
  }

  public static KsfRequest deleteDomain(String module, int domain) {
    // No parser is attached, so on success RestClient discards the body and returns true.
    return new AdminRequest(METHOD.DELETE, module, domain);
  }

  public static KsfRequest reload(String module, int domain) {
    // The path is "/modules/reload"; since this is a GET, target and domain_no travel in the query
    // string.
    KsfRequest req = new AdminRequest(METHOD.GET, "reload");
    req.setParameter("target", module);
    req.setParameter("domain_no", domain);
    req.setResponseParser(new StringResponseParser());
    return req;
  }
  
  /**
   * The path is exactly "/modules", and the method is left at the KsfRequest default.
   */
  private AdminRequest() { super(BASE_PATH); }

  private AdminRequest(METHOD m, Object... segments) {
    super(m, join(segments));
  }
  
  /**
   * Prefixes each segment with a slash after the base path, using its toString form; for example,
   * "news", 3, "stopwords" gives "/modules/news/3/stopwords", and no segments gives "/modules".
   */
  private static String join(Object[] segments) {
    StringBuilder buf = new StringBuilder(BASE_PATH);
    for (int i = 0; i < segments.length; i++) {
      buf.append('/');
      buf.append(segments[i]);
    }
    return buf.toString();
  }
}
