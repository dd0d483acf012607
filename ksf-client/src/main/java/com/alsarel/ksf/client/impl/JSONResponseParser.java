/*
 * Deserializes a JSON response body into the class given at construction, through one static
 * ObjectMapper shared by all instances. Malformed JSON becomes a KsfException marked SERVER_ERROR,
 * other IOExceptions propagate unchanged, and the body stream is closed once opened, ignoring
 * close errors.
 */
package com.alsarel.ksf.client.impl;

import com.alsarel.ksf.common.KsfException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONResponseParser extends ResponseParser { 
  static final ObjectMapper mapper = new ObjectMapper();
  
  private Class<?> valueType;
  
  public JSONResponseParser(Class<?> valueType) {
    this.valueType = valueType;
  }
  
  @Override
  public Object processResponse(HttpEntity entity) throws IOException {
    InputStream input = null;
    try {
      input = entity.getContent();
      return mapper.readValue(input, valueType);
    }catch (JsonParseException e) {
      throw new KsfException(KsfException.ErrorCode.SERVER_ERROR, "parsing error", e);
    }finally {
      if(input != null)
        try { input.close(); } catch(Throwable ignore) {}
    }
  }
}
