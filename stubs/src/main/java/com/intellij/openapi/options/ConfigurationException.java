// Stand-in for the IDE platform: a settings page could not apply its values.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private String myTitle = "Cannot Save Settings";

  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
