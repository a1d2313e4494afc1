package com.jetbrains.cidr.xcode.model.xcassets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The properties of one image of a Contents.json ("idiom", "scale", "filename", ...).
 */
public interface ImagePropertiesHolder {
  /** The property's text; null where it is missing or not a string. */
  @Nullable
  String getString(@NotNull String name);

  /** True only where the property is the boolean true. */
  boolean getBool(@NotNull String name);
}
