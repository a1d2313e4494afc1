package com.jetbrains.cidr.xcode.model.xcassets;

import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageSpecTemplate;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A target of new image sets of a type (e.g. a device), with the image templates it asks for.
 */
public final class ImageTarget {
  @NotNull private final ImageSetType myType;
  @NotNull private final String myName;
  @NotNull private final List<ImageSpecTemplate> mySpecs;

  public ImageTarget(@NotNull ImageSetType type, @NotNull String name, @NotNull Collection<ImageSpecTemplate> specs) {
    myType = type;
    myName = name;
    mySpecs = List.copyOf(specs);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /** The images a set of this target has. */
  @NotNull
  public List<ImageSpecTemplate> getSpecs() {
    return mySpecs;
  }
}
