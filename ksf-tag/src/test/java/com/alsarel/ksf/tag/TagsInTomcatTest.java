/*
 * Serves src/test/resources/web as the root context of an embedded Tomcat on a free loopback port,
 * then fetches each JSP page and compares its trimmed text with the expected output.
 */
package com.alsarel.ksf.tag;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the tags in embedded Tomcat, which finds ksf.tld on the class path. Each failing case has a
 * page of its own.
 */
public class TagsInTomcatTest {
	private static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		// A fixed US locale keeps the expected text stable, such as "Jan 31, 2024" and the "." in
		// "1.50KB".
		Locale.setDefault(Locale.US);
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// The path is resolved against the working directory, which must be the ksf-tag folder.
		tomcat.addWebapp("", new File("src/test/resources/web").getAbsolutePath());
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** The page's text, or "HTTP " and the status when the page fails. */
	private static String get(String page) throws Exception {
		URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/" + page + ".jsp");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// The status is checked first because HttpURLConnection throws on getInputStream for an
		// error status.
		if (con.getResponseCode() != 200) {
			return "HTTP " + con.getResponseCode();
		}
		try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// \\A reads the page as one token, and trim drops the whitespace the JSP leaves around
			// the output.
			return s.useDelimiter("\\A").next().trim();
		}
	}

	@Test
	public void formatDatePrintsDateTimeAndPattern() throws Exception {
		assertEquals("Jan 31, 2024", get("date8"));
		assertEquals("Jan 31, 2024, 3:30:00 PM", get("date14"));
		assertEquals("2024-01-31 15:30", get("datePattern"));
		// Jasper hands the same pooled handler to both tags on this page.
		assertEquals("Jan 31, 2024, 3:30:00 PM|Jan 31, 2024", get("dateReuse"));
	}

	@Test
	public void formatDateParsesFormatAndRejectsBadTypeOrLength() throws Exception {
		assertEquals("Jan 31, 2024", get("dateFormat"));
		assertEquals("HTTP 500", get("dateBadType"));
		assertEquals("HTTP 500", get("dateBadLength"));
	}

	@Test
	public void formatUnitScalesBytesAndHertz() throws Exception {
		assertEquals("1.50KB|2.50MHz", get("units"));
	}

	@Test
	public void formatUnitStrictnessUnknownUnitAndPattern() throws Exception {
		assertEquals("abc(!)|2KB", get("unitLoose"));
		assertEquals("HTTP 500", get("unitStrict"));
		assertEquals("HTTP 500", get("unitBadUnit"));
	}
}
