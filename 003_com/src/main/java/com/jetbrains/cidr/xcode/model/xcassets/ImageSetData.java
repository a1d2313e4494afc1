package com.jetbrains.cidr.xcode.model.xcassets;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What an image set's folder holds, as its type reads it.
 */
public abstract class ImageSetData {
  @NotNull
  public abstract List<? extends ImageSetEntry> getEntries();
}
