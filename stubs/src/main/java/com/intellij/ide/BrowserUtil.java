// Stand-in for the IDE platform: opens a URL in a browser; here the URL is only printed for the person at the console.
package com.intellij.ide;

public final class BrowserUtil {
  private BrowserUtil() {}

  public static void browse(String url) {
    System.out.println("open in browser: " + url);
  }

  public static void browse(java.net.URL url) {
    browse(url.toExternalForm());
  }
}
