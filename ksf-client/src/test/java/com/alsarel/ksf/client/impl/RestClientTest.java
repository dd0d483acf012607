/*
 * Starts one HTTP server on a free loopback port for the whole class, points a RestClient at it,
 * and checks what request returns or throws for each kind of answer. The tests share the server
 * and client, but answer() keeps no state, so they can run in any order.
 */
package com.alsarel.ksf.client.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alsarel.ksf.client.request.KsfRequest;
import com.alsarel.ksf.client.response.AutocompleteResponse;
import com.alsarel.ksf.common.KsfException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * RestClient's own branches, against a small server: /json and /xml answer fixed bodies,
 * /status/N answers N with a body that is not JSON, and any other path echoes the method, the query
 * and the body.
 */
public class RestClientTest {
  private static HttpServer server;
  private static RestClient client;

  @BeforeClass
  public static void start() throws IOException {
    // Port 0 lets the system pick a free port, and the client below reads it back from the bound
    // address.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", RestClientTest::answer);
    server.start();
    client = new RestClient("http://127.0.0.1:" + server.getAddress().getPort());
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  private static void answer(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    // substring(8) drops "/status/", so "/status/503" answers with status 503.
    int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
    String body;
    if (status != 200) {
      body = "not json";
    } else if (path.equals("/json")) {
      body = "{\"seed\":\"ab\",\"suggestions\":[[[\"abc\",\"3\"]]]}";
    } else if (path.equals("/xml")) {
      body = "<result><hit/></result>";
    } else {
      Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
      // The \\A delimiter reads the whole body as one token, and an empty body gives "".
      // getRawQuery is null when there is no query, which the POST case expects to see as "null".
      body = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + (in.hasNext() ? in.next() : "");
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    // HEAD sends -1, so there is no body. Other answers send their exact length. None of them is
    // empty, since the echo holds at least the method, so the length 0, which would mean chunked,
    // never occurs.
    ex.sendResponseHeaders(status, head ? -1 : bytes.length);
    if (!head) {
      ex.getResponseBody().write(bytes);
    }
    ex.close();
  }

  private static KsfRequest withParameters(KsfRequest.METHOD method) {
    KsfRequest req = new KsfRequest(method, "/echo");
    req.setParameter("q", "a b&c");
    // The LinkedHashMap keeps q before n, so the encoded form is "q=a+b%26c&n=2": the space
    // becomes + and & becomes %26.
    req.setParameter("n", 2);
    return req;
  }

  @Test
  public void parsersReadJsonXmlAndBytes() {
    KsfRequest json = new KsfRequest("/json");
    json.setResponseParser(new JSONResponseParser(AutocompleteResponse.class));
    // Here the parser travels on the request; the calls below pass one as a second argument
    // instead.
    AutocompleteResponse auto = (AutocompleteResponse) client.request(json);
    assertEquals("ab", auto.getSeed());
    assertEquals("abc", auto.getSuggestions(0)[0][0]);
    Element root = (Element) client.request(new KsfRequest("/xml"), new XMLResponseParser());
    assertEquals("result", root.getTagName());
    assertArrayEquals("<result><hit/></result>".getBytes(StandardCharsets.UTF_8),
        (byte[]) client.request(new KsfRequest("/xml"), new ByteArrayResponseParser()));
  }

  @Test
  public void getSendsQueryStringAndPostSendsForm() {
    StringResponseParser text = new StringResponseParser();
    // GET puts the parameters in the query and sends no body; POST sends them as the body and no
    // query.
    assertEquals("GET q=a+b%26c&n=2 ", client.request(withParameters(KsfRequest.METHOD.GET), text));
    assertEquals("POST null q=a+b%26c&n=2", client.request(withParameters(KsfRequest.METHOD.POST), text));
  }

  @Test
  public void headReturnsTrue() {
    // No parser is set, and the server sends no body for HEAD.
    assertEquals(true, client.request(new KsfRequest(KsfRequest.METHOD.HEAD, "/echo")));
  }

  @Test
  public void failingAnswersBecomeKsfExceptions() throws IOException {
    KsfRequest req = new KsfRequest("/status/500");
    req.setParameter("q", "é");
    KsfException e = assertThrows(KsfException.class, () -> client.request(req));
    assertEquals(KsfException.ErrorCode.SERVER_ERROR, e.getErrorCode());
    // The expected message is the reason phrase for 500, then the request URL with its query shown
    // decoded, é rather than %C3%A9.
    assertEquals("Internal Server Error\n\nrequest: " + client.getBaseURL() + "/status/500?q=é", e.getMessage());

    e = assertThrows(KsfException.class, () -> client.request(new KsfRequest("/status/503")));
    // 503 matches no ErrorCode, so it is UNKNOWN.
    assertEquals(KsfException.ErrorCode.UNKNOWN, e.getErrorCode());
    assertTrue(e.getMessage().contains("returned non ok status:503"));
    // A failed call leaves the client usable.
    assertEquals(true, client.request(new KsfRequest("/echo")));

    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    // Binding and then closing frees a port with nothing listening on it, so the connection is
    // refused.
    closed.close();
    RestClient refused = new RestClient("http://127.0.0.1:" + closed.getLocalPort());
    e = assertThrows(KsfException.class, () -> refused.request(new KsfRequest("/echo")));
    assertTrue(e.getMessage().startsWith("IOException occured"));
  }
}
