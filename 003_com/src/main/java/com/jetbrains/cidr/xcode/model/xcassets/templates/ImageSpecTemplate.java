package com.jetbrains.cidr.xcode.model.xcassets.templates;

import com.jetbrains.cidr.xcode.model.xcassets.MatchableImageSpec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The template of one image of a new set: the property templates its entry is made from.
 */
public final class ImageSpecTemplate {
  @NotNull private final List<?> myProperties;

  public ImageSpecTemplate(@NotNull List<?> properties) {
    myProperties = List.copyOf(properties);
  }

  /** True where the image has every property the template names with its value, and none it excludes. */
  public boolean matches(@NotNull MatchableImageSpec spec) {
    for (Object property : myProperties) {
      if (property instanceof ExactPropertyTemplate && !((ExactPropertyTemplate)property).matches(spec)) return false;
      if (property instanceof NoPropertyTemplate && !((NoPropertyTemplate)property).matches(spec)) return false;
    }
    return true;
  }

  /** The properties a new image of the template is written with, in the template's order. */
  @NotNull
  public Map<String, String> getExactProperties() {
    Map<String, String> result = new LinkedHashMap<>();
    for (Object property : myProperties) {
      if (property instanceof ExactPropertyTemplate) {
        result.put(((ExactPropertyTemplate)property).getName(), ((ExactPropertyTemplate)property).getValue());
      }
    }
    return result;
  }
}
