package com.jetbrains.cidr.xcode.model.xcassets;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named group of an image set's images (e.g. one device's sizes).
 */
public interface ImageVariant extends ImageSetEntry {
  @NotNull
  String getName();

  @NotNull
  List<? extends ImageSpec> getImageSpecs();
}
