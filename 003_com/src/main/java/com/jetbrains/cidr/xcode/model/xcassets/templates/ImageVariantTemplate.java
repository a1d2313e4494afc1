package com.jetbrains.cidr.xcode.model.xcassets.templates;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The template of a variant of a new set: its name and its images' templates.
 */
public final class ImageVariantTemplate {
  @NotNull private final String myName;
  @NotNull private final List<ImageSpecTemplate> mySpecs;

  public ImageVariantTemplate(@NotNull String name, @NotNull List<ImageSpecTemplate> specs) {
    myName = name;
    mySpecs = List.copyOf(specs);
  }
}
