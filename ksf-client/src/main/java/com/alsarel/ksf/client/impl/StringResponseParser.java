/*
 * Returns the body as text, decoded with the charset the entity declares, or UTF-8 when it
 * declares none.
 */
package com.alsarel.ksf.client.impl;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class StringResponseParser extends ResponseParser  {
  
  @Override
  public Object processResponse(HttpEntity entity) throws IOException {
    return EntityUtils.toString(entity, "UTF-8");
  }
}
