// Stand-in for the C-family language engine: where external documentation opens (Dash, the Xcode viewer or the
// web browser). No Dash or Xcode runs here, so it is the web browser.
package com.jetbrains.cidr.documentation.settings;

public final class OCExternalDocSettings {
  public enum Browser {
    DASH, XCODE, WEB_BROWSER, INGREDIENTS
  }

  private OCExternalDocSettings() {
  }

  public static Browser getSupportedBrowser() {
    return Browser.WEB_BROWSER;
  }
}
