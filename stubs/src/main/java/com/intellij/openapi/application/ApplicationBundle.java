// Stand-in for the IDE platform: the platform's own messages (code style page labels and the like): the texts of the keys
// the program uses (messages/ApplicationBundle.properties); another key comes back as "!key!".
package com.intellij.openapi.application;

public final class ApplicationBundle {
  private ApplicationBundle() {
  }

  public static String message(String key, Object... params) {
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("messages.ApplicationBundle", java.util.Locale.ROOT, ApplicationBundle.class.getClassLoader());
    if (!bundle.containsKey(key)) return "!" + key + "!";
    return params.length == 0 ? bundle.getString(key) : java.text.MessageFormat.format(bundle.getString(key), params);
  }
}
