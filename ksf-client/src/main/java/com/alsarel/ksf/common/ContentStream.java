/*
 * Describes named content with its content type, size and an input stream whose opening may throw
 * IOException.
 */
package com.alsarel.ksf.common;

import java.io.IOException;
import java.io.InputStream;

public interface ContentStream {
	  
	public abstract String getName();
	  
	public abstract String getContentType();
	  
	public abstract long getSize();

	public abstract InputStream getStream() throws IOException;
}
