/*
 * Opens an HttpURLConnection for a URL string or URL without connecting it; https URLs go through
 * an HttpsURLConnection cast.
 */
package com.quavovik.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SslConnections {

  /**
   * URL 에 대한 연결을 연다.
   */
  public static HttpURLConnection openConnection(String url) throws IOException {
      return openConnection(new URL(url));
  }
  
  public static HttpURLConnection openConnection(URL url) throws IOException {
      HttpURLConnection conn = null; 
      
      // Both branches return the same object, and a protocol whose handler yields no
      // HttpURLConnection, such as file, fails with ClassCastException.
      if (url.getProtocol().equalsIgnoreCase("https")) {
          conn = (HttpsURLConnection) url.openConnection();
      } else {
          conn = (HttpURLConnection) url.openConnection();
      }
      
      return conn;
  }
}
