/*
 * Holds display text for a build setting and for each of its named values. The fields are
 * package-private, so only code in this package can set them; others read them through nullable
 * getters.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSettingDescription {
  @Nullable
  String displayName;

  @Nullable
  String displayDescription;

  @Nullable
  LinkedHashMap<String, ValueDescription> valueSpecs;

  @Nullable
  public String getDisplayName() {
    return displayName;
  }

  @Nullable
  public String getDisplayDescription() {
    return displayDescription;
  }

  @NotNull
  public Map<String, ValueDescription> getValueSpecs() {
    // A null map reads as empty. Otherwise an unmodifiable view keeps the LinkedHashMap's
    // insertion order and reflects later changes to it.
    Map<String, ValueDescription> result = valueSpecs == null ? Collections.<String, ValueDescription>emptyMap() : Collections.unmodifiableMap(valueSpecs);
    return result;
  }

  public static class ValueDescription {
    @Nullable
    String displayName;

    @Nullable
    String displayDescription;

    @Nullable
    public String getDisplayName() {
      return displayName;
    }

    @Nullable
    public String getDisplayDescription() {
      return displayDescription;
    }
  }

  @Override
  public String toString() {
    // Missing fields print as "null".
    return displayName + " = " + displayDescription;
  }
}
