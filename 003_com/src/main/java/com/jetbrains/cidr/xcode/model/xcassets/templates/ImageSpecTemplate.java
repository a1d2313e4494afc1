package com.jetbrains.cidr.xcode.model.xcassets.templates;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The template of one image of a new set: the property templates its entry is made from.
 */
public final class ImageSpecTemplate {
  @NotNull private final List<?> myProperties;

  public ImageSpecTemplate(@NotNull List<?> properties) {
    myProperties = List.copyOf(properties);
  }
}
