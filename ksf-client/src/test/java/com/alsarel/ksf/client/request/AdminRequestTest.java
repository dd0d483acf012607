/*
 * Each test gets a fresh folder and starts a KsfStubServer over it on a free port. The folder
 * holds module search, with domain 2 holding two dictionaries and an empty domain 10, plus an
 * empty module autocomplete. Each test checks what RestClient returns for an AdminRequest, and
 * reads the folder back where a call changes it.
 */
package com.alsarel.ksf.client.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alsarel.ksf.client.impl.RestClient;
import com.alsarel.ksf.common.KsfException;
import com.alsarel.ksf.stub.KsfStubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin jobs through RestClient, against the stand-in in stubs/ on a folder laid out here.
 */
public class AdminRequestTest {
  @Rule
  public TemporaryFolder data = new TemporaryFolder();

  private KsfStubServer stub;
  private RestClient client;

  @Before
  public void start() throws IOException {
    write("search/2/synonyms.txt", "tv,television\n\nphone,mobile\n");
    write("search/2/stopwords.txt", "the\n");
    new File(data.getRoot(), "search/10").mkdirs();
    // Empty folders still count: autocomplete is listed as a module and 10 as a domain.
    new File(data.getRoot(), "autocomplete").mkdirs();
    stub = new KsfStubServer(0, data.getRoot());
    client = new RestClient("http://127.0.0.1:" + stub.getPort() + "/");
  }

  @After
  public void stop() {
    // Each test starts its own server, so each must stop it to free the port.
    stub.stop();
  }

  private void write(String path, String text) throws IOException {
    File file = new File(data.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private String read(String path) throws IOException {
    return new String(Files.readAllBytes(new File(data.getRoot(), path).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void listsModules() {
    assertArrayEquals(new String[] { "autocomplete", "search" }, (String[]) client.request(AdminRequest.getModuleList()));
  }

  @Test
  public void listsDomains() {
    // Domains sort by number, so 10 follows 2 rather than coming first as it would in text order.
    assertArrayEquals(new int[] { 2, 10 }, (int[]) client.request(AdminRequest.getDomainList("search")));
  }

  @Test
  public void readsModuleInfo() {
    // Sizes are in bytes, listed in name order: "the\n" is 4, and the synonyms text is 14 + 1 + 13
    // = 28.
    assertEquals("module search, domain 2\nstopwords.txt 4 bytes\nsynonyms.txt 28 bytes\n",
        client.request(AdminRequest.getModuleInfo("search", 2)));
  }

  @Test
  public void readsDictionary() {
    assertEquals("the\n", client.request(AdminRequest.readFileToString("search", 2, "stopwords.txt")));
  }

  @Test
  public void writesAndAppendsDictionary() throws IOException {
    assertEquals("2", client.request(AdminRequest.writeStringToFile("search", 2, "stopwords.txt", false, "a\n")));
    assertEquals("a\n", read("search/2/stopwords.txt"));
    // This appends non-ASCII text: each é is 2 UTF-8 bytes, so the new text is 6 bytes and the
    // file grows from 2 to 8.
    assertEquals("8", client.request(AdminRequest.writeStringToFile("search", 2, "stopwords.txt", true, "één\n")));
    assertEquals("a\néén\n", read("search/2/stopwords.txt"));
  }

  @Test
  public void addsDomain() {
    assertEquals("search/3", client.request(AdminRequest.addDomain("search", 3)));
    assertArrayEquals(new int[] { 2, 3, 10 }, (int[]) client.request(AdminRequest.getDomainList("search")));
  }

  @Test
  public void deletesDomain() {
    assertEquals(true, client.request(AdminRequest.deleteDomain("search", 2)));
    assertFalse(new File(data.getRoot(), "search/2").exists());
  }

  @Test
  public void reloadsDomain() throws IOException {
    // Blank lines are not counted: synonyms has 2 non-blank lines and stopwords 1, so 3 in all.
    // brands.txt then adds a third dictionary and a fourth line.
    assertEquals("reloaded 2 dictionaries, 3 lines", client.request(AdminRequest.reload("search", 2)));
    write("search/2/brands.txt", "acme\n");
    assertEquals("reloaded 3 dictionaries, 4 lines", client.request(AdminRequest.reload("search", 2)));
  }

  @Test
  public void unknownModuleIsNotFound() {
    KsfException e = assertThrows(KsfException.class, () -> client.request(AdminRequest.getDomainList("news")));
    assertEquals(KsfException.ErrorCode.NOT_FOUND, e.getErrorCode());
    // The message is exactly the text the server put in its JSON error.
    assertEquals("unknown module news", e.getMessage());
  }
}
