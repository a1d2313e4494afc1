package com.jetbrains.cidr.xcode.model.xcassets;

import org.jetbrains.annotations.NotNull;

/**
 * An image whose properties can be matched against a template's, and which can leave its set's targets.
 */
public interface MatchableImageSpec extends ImageSpec, ImagePropertiesHolder {
  boolean hasProperty(@NotNull String name);

  /** Takes the image out of its set: marked unassigned where its file is there, else its entry is removed. */
  void detach();
}
