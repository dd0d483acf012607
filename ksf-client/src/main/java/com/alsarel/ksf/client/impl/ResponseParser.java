/*
 * Strategy that RestClient calls to turn a successful response body into a result object.
 */
package com.alsarel.ksf.client.impl;

import java.io.IOException;

import org.apache.http.HttpEntity;

public abstract class ResponseParser {
  public abstract Object processResponse(HttpEntity entity) throws IOException;
}
