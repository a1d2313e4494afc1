// Stand-in for the C-family language engine: where external documentation opens (Dash, the Xcode viewer or the
// web browser), an application service keeping the chosen browser. No Dash or Xcode runs here, so documentation opens
// in the web browser whatever is chosen.
package com.jetbrains.cidr.documentation.settings;

import com.intellij.openapi.components.Service;

@Service
public final class OCExternalDocSettings {
  public enum Browser {
    DASH, XCODE, WEB_BROWSER, INGREDIENTS
  }

  private Browser myBrowser = getSupportedBrowser();

  private OCExternalDocSettings() {
  }

  public static Browser getSupportedBrowser() {
    return Browser.WEB_BROWSER;
  }

  public Browser getBrowser() {
    return myBrowser;
  }

  public void setBrowser(Browser browser) {
    myBrowser = browser;
  }
}
