// Stand-in for the IDE platform: supplies the bundle with the names of features that usage tips count.
package com.intellij.featureStatistics;

import java.util.ResourceBundle;

public interface FeatureStatisticsBundleProvider {
  ResourceBundle getBundle();
}
