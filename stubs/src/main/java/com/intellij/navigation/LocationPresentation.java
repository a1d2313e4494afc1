// Stand-in for the IDE platform: a presentation whose location is wrapped in a prefix and suffix.
package com.intellij.navigation;

public interface LocationPresentation {
  String DEFAULT_LOCATION_PREFIX = "(";
  String DEFAULT_LOCATION_SUFFIX = ")";

  String getLocationPrefix();

  String getLocationSuffix();
}
