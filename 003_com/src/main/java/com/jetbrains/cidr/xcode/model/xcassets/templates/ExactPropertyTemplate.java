package com.jetbrains.cidr.xcode.model.xcassets.templates;

import com.jetbrains.cidr.xcode.model.xcassets.MatchableImageSpec;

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

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getValue() {
    return myValue;
  }

  /** True where the image's property has the value. */
  public boolean matches(@NotNull MatchableImageSpec spec) {
    return myValue.equals(spec.getString(myName));
  }
}
