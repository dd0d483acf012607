/*
 * Holds the name, content type and byte size that a ContentStream reports; StringStream fills the
 * type and size from a string's UTF-8 bytes.
 */
package com.alsarel.ksf.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class ContentStreamBase implements ContentStream {

	protected String name;
	protected String contentType;
	/**
	 * Stays -1 unless a subclass sets it.
	 */
	protected long size = -1;

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Sends the string's UTF-8 bytes.
	 */
	public static class StringStream extends ContentStreamBase {
		private final byte[] bytes;

		public StringStream(String str) {
			bytes = str.getBytes(StandardCharsets.UTF_8);
			size = bytes.length;
			contentType = "text/plain; charset=UTF-8";
		}

		public InputStream getStream() {
			// A fresh stream on each call, so the body can be read again from its start.
			return new ByteArrayInputStream(bytes);
		}
	}
}
