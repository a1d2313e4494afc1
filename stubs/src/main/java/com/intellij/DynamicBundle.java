// Stand-in for the IDE platform: a message bundle read from a properties resource, with {0}-style parameters.
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public abstract class DynamicBundle {
  private final String myPathToBundle;
  private ResourceBundle myBundle;

  protected DynamicBundle(@NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
  }

  private synchronized ResourceBundle getBundle() {
    if (myBundle == null) {
      // Always loads with Locale.ROOT, unlike the platform's DynamicBundle, which can pick up the
      // bundle of an installed language pack.
      myBundle = ResourceBundle.getBundle(myPathToBundle, java.util.Locale.ROOT, getClass().getClassLoader());
    }
    return myBundle;
  }

  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    String value;
    try {
      value = getBundle().getString(key);
    }
    catch (MissingResourceException e) {
      return "!" + key + "!";
    }
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public boolean containsKey(@NotNull String key) {
    try {
      return getBundle().containsKey(key);
    }
    catch (MissingResourceException e) {
      return false;
    }
  }
}
