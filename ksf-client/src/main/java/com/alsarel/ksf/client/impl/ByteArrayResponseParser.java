/*
 * Returns the whole response body as a byte array, with no decoding, for callers that need raw
 * content.
 */
package com.alsarel.ksf.client.impl;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class ByteArrayResponseParser extends ResponseParser {
  @Override
  public Object processResponse(HttpEntity entity) throws IOException {
    return EntityUtils.toByteArray(entity);
  }
}
