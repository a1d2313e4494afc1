package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageVariantTemplate;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a new image set of a type holds: its variants' templates and its targets, each with the
 * targets it stands in for.
 */
public final class ImageSetTypeInfo {
  @NotNull private final List<ImageVariantTemplate> myTemplates;
  @NotNull private final MultiMap<ImageTarget, ImageTarget> myTargets;

  public ImageSetTypeInfo(@NotNull List<ImageVariantTemplate> templates, @NotNull MultiMap<ImageTarget, ImageTarget> targets) {
    myTemplates = templates;
    myTargets = targets;
  }

  /** The targets, in the templates' order. */
  @NotNull
  public List<ImageTarget> getTargets() {
    return new ArrayList<>(myTargets.keySet());
  }
}
