// Stand-in for the IDE platform: makes a name unique by appending a number (name, name1, name2, ...).
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;

import java.util.Collection;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  public static String generateUniqueName(String defaultName, Collection<String> existingNames) {
    return generateUniqueName(defaultName, "", "", existingNames);
  }

  public static String generateUniqueName(String defaultName, String prefix, String suffix, Collection<String> existingNames) {
    return generateUniqueName(defaultName, prefix, suffix, name -> !existingNames.contains(name));
  }

  /** The first of name, name1, name2, ... that the validator accepts. */
  public static String generateUniqueName(String defaultName, Condition<? super String> validator) {
    return generateUniqueName(defaultName, "", "", validator);
  }

  public static String generateUniqueName(String defaultName, String prefix, String suffix, Condition<? super String> validator) {
    String candidate = prefix + defaultName + suffix;
    for (int i = 1; !validator.value(candidate); i++) {
      candidate = prefix + defaultName + i + suffix;
    }
    return candidate;
  }
}
