// Stand-in for the C-family engine: the engine's messages; keys it does not hold come back as "!key!".
package com.jetbrains.cidr.lang;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class OCBundle {
  private static final String BUNDLE = "messages.OCBundle";
  private static ResourceBundle ourBundle;

  private OCBundle() {}

  public static synchronized ResourceBundle getBundle() {
    if (ourBundle == null) {
      try {
        ourBundle = ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, OCBundle.class.getClassLoader());
      }
      catch (MissingResourceException e) {
        ourBundle = new ListResourceBundle() {
          @Override protected Object[][] getContents() { return new Object[0][]; }
        };
      }
    }
    return ourBundle;
  }

  public static String message(String key, Object... params) {
    ResourceBundle bundle = getBundle();
    if (!bundle.containsKey(key)) return "!" + key + "!";
    String value = bundle.getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
