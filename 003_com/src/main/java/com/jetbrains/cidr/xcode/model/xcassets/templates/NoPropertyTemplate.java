package com.jetbrains.cidr.xcode.model.xcassets.templates;

import com.jetbrains.cidr.xcode.model.xcassets.MatchableImageSpec;

import org.jetbrains.annotations.NotNull;

/**
 * A property an image of the template must not have.
 */
public final class NoPropertyTemplate {
  @NotNull private final String myName;

  public NoPropertyTemplate(@NotNull String name) {
    myName = name;
  }

  /** True where the image lacks the property. */
  public boolean matches(@NotNull MatchableImageSpec spec) {
    return !spec.hasProperty(myName);
  }
}
