/*
 * Sends a KsfRequest over a shared HttpClient and turns the reply into a result or a KsfException.
 * request picks the HTTP method and body from the request, adds a User-Agent header, executes it,
 * and on a 2xx status hands the body to a ResponseParser; error statuses are mapped to ErrorCode
 * values by their status number. The base URL is prefixed to every request path, and the timeout
 * setters change the shared client's parameters, so they apply to all later requests.
 */
package com.alsarel.ksf.client.impl;

import com.alsarel.ksf.client.request.KsfRequest;
import com.alsarel.ksf.common.ContentStream;
import com.alsarel.ksf.common.KsfException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class RestClient {
  /**
   * Sent as the User-Agent header of every request.
   */
  public static final String AGENT = "KSF/" + "1.0";
  
  protected String baseUrl;
  private final HttpClient httpclient;
  
  public RestClient (String baseUrl) {
    this(baseUrl, new DefaultHttpClient());
  }
  
  public RestClient (String baseUrl, HttpClient client){
    // Only one trailing slash is removed, so a base ending in "/ksf/" becomes "/ksf" and a path
    // that starts with a slash does not produce a double slash.
    if (baseUrl.endsWith("/")) {
      baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
    }
    this.baseUrl = baseUrl;
    // Query parameters are rejected because paths and query strings are appended directly after
    // the base.
    if(baseUrl.indexOf('?') >= 0){
      throw new IllegalArgumentException(
          "Invalid base url for KSF client. The base url must not contain parameters: " + baseUrl);
    }
    httpclient = client;
  }
  
  public String getBaseURL() {
    return baseUrl;
  }
  
  /**
   * Stores the value as given, without the constructor's slash trimming or '?' check.
   */
  public void setBaseURL(String url) {
    this.baseUrl = url;
  }
  
  public HttpClient getHttpClient() {
    return httpclient;
  }

  /**
   * @param timeout milliseconds
   */
  public void setConnectionTimeout(int timeout) {
    HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeout);
  }
  
  /**
   * @param timeout milliseconds
   */
  public void setSoTimeout(int timeout) {
    HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeout);
  }
    
  /**
   * Shape of the JSON error body read for 400, 404 and 500 responses; only message is used.
   */
  public static class RestError {
    public String code;
    public String message;
  }
  
  public Object request(final KsfRequest req) {
    // Uses the parser attached to the request; when that parser is null, a successful call returns
    // true.
    return request(req, req.getResponseParser());
  }
  
  public Object request(final KsfRequest req, final ResponseParser processor) {
    HttpRequestBase method = null;
    ContentStream stream = req.getContentStream();
    String path = req.getPath(); 
    try {
      // GET sends the parameters in the URL query string; PUT, DELETE and HEAD send only the path,
      // with no parameters or body.
      if(KsfRequest.METHOD.GET == req.getMethod()){
        method = new HttpGet(baseUrl + path + req.getQueryString());
      }else if(KsfRequest.METHOD.PUT == req.getMethod()) {
        method = new HttpPut(baseUrl + path);
      }else if(KsfRequest.METHOD.DELETE == req.getMethod()) {
        method = new HttpDelete(baseUrl + path);
      }else if(KsfRequest.METHOD.HEAD == req.getMethod()) {
        method = new HttpHead(baseUrl + path);
      }else if(stream == null) {
        List<NameValuePair> postParams = new LinkedList<NameValuePair>();
        HttpPost post = new HttpPost(baseUrl + path);
        post.setHeader("Content-Charset", "UTF-8");
        post.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        Iterator<String> iter = req.getParameterNamesIterator();
        String p, v;
        while (iter.hasNext()) {
          p = iter.next();
          v = req.getParameter(p);
          postParams.add(new BasicNameValuePair(p, v));
        }
        post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        method = post;
      }else {
        // With a content stream, the parameters stay in the URL and the stream becomes the body,
        // sent with its declared size and content type.
        HttpPost post = new HttpPost(baseUrl + path + req.getQueryString());
        InputStreamEntity entity = new InputStreamEntity(stream.getStream(), stream.getSize());
        entity.setContentType(stream.getContentType());
        post.setEntity(entity);
        method = post;
      }
    }
    catch (IOException ex) {
      // Opening the content stream can fail before anything is sent; that failure is reported as a
      // KsfException.
      throw new KsfException("error reading streams", ex);
    }
    method.addHeader("User-Agent", AGENT);
    
    HttpResponse response = null;
    try {
      response = httpclient.execute(method);
      int httpStatus = response.getStatusLine().getStatusCode();
      if (isSuccessStatusCode(httpStatus)) {
        // A response without a body, such as a 204 or a HEAD, returns true without calling the parser.
        if (httpStatus == 204 || response.getEntity() == null) {
          return true;
        }
        if(processor == null) { 
          // Consuming the body frees the connection for reuse when no parser will read it.
          response.getEntity().consumeContent();
          return true;
        }
        // An IOException raised while parsing is caught below and reported like a transport
        // failure.
        return processor.processResponse(response.getEntity());
      }

      switch (httpStatus) {
      case 400:
      case 404:
      case 500:
        // For these statuses the server may send a JSON RestError; any failure while parsing it is
        // ignored, and the fallback message is used instead.
        String reason = null;
        try {
          RestError error = parseError(response.getEntity());
          if(error != null){
            reason = error.message;
          }
        }catch(Exception ex) {
        }
        if (reason == null) {
          // The fallback reason is the status reason phrase, a blank line and the request URI,
          // URL-decoded so that encoded query characters read plainly, for example "Not Found"
          // followed by the decoded request URI.
          StringBuilder msg = new StringBuilder();
          msg.append(response.getStatusLine().getReasonPhrase());
          msg.append("\n\n");
          msg.append("request: " + method.getURI());
          reason = URLDecoder.decode(msg.toString(), "UTF-8");
        }
        throw new KsfException(KsfException.ErrorCode.getErrorCode(httpStatus), reason);
      // Every other non-2xx status, such as 3xx or 503, raises without reading the body. Aborting
      // the request releases the connection for the next one.
      default:
        method.abort();
        throw new KsfException(KsfException.ErrorCode.getErrorCode(httpStatus), "Server at " + getBaseURL()
            + " returned non ok status:" + httpStatus + ", message:" + response.getStatusLine().getReasonPhrase());
      }
    }catch(ClientProtocolException e) {
      // Transport failures carry the base URL, so the caller can tell which server failed.
      throw new KsfException("ClientProtocolException occured when talking to server at: " + getBaseURL(), e);
    }catch(IOException e) {
      throw new KsfException("IOException occured when talking to server at: " + getBaseURL(), e);
    }
  }
  
  private RestError parseError(HttpEntity entity) throws IOException { 
    ResponseParser parser = new JSONResponseParser(RestError.class);
    return (RestError) parser.processResponse(entity);
  }
  
  private static boolean isSuccessStatusCode(int statusCode) {
    // Accepts 200 through 299 inclusive; 199 and 300 both count as errors.
    return (statusCode >= 200) && (statusCode < 300);
  } 
}
