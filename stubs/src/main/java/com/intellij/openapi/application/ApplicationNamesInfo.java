// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return INSTANCE;
  }

  public String getProductName() {
    return "AppCode";
  }

  public String getFullProductName() {
    return "AppCode";
  }
}
