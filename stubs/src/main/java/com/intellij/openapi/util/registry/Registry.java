// Stand-in for the IDE platform: the registry of tunable keys. A value is the system property of the key's name,
// else the default of the key's <registryKey> in plugin.xml.
package com.intellij.openapi.util.registry;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;

public final class Registry {
  private Registry() {
  }

  public static RegistryValue get(String key) {
    String value = System.getProperty(key);
    if (value == null) {
      for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.registryKey")) {
        if (key.equals(bean.get("key"))) {
          value = bean.get("defaultValue");
          break;
        }
      }
    }
    return new RegistryValue(key, value);
  }

  public static boolean is(String key) {
    return get(key).asBoolean();
  }

  public static boolean is(String key, boolean defaultValue) {
    RegistryValue value = get(key);
    return value.isSet() ? value.asBoolean() : defaultValue;
  }

  public static String stringValue(String key) {
    String value = get(key).asString();
    return value == null ? "" : value;
  }

  public static int intValue(String key, int defaultValue) {
    String value = get(key).asString();
    try {
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static int intValue(String key) {
    return intValue(key, 0);
  }
}
