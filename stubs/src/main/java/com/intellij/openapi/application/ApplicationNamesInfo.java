// Stand-in for the IDE platform: only what this program calls; the host names itself plainly "IDE".
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return INSTANCE;
  }

  public String getProductName() {
    return "IDE";
  }

  public String getFullProductName() {
    return "IDE";
  }
}
