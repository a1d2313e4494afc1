package com.jetbrains.cidr.xcode.model.xcassets.templates;

import org.jetbrains.annotations.NotNull;

/**
 * A property an image of the template has, with its value.
 */
public final class ExactPropertyTemplate {
  @NotNull private final String myName;
  @NotNull private final String myValue;

  public ExactPropertyTemplate(@NotNull String name, @NotNull String value) {
    myName = name;
    myValue = value;
  }
}
