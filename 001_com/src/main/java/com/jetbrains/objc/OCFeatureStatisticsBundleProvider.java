/*
 * Exposes the shared OC resource bundle as the bundle for feature statistics texts.
 */
package com.jetbrains.objc;

import com.jetbrains.cidr.lang.OCBundle;

import com.intellij.featureStatistics.FeatureStatisticsBundleProvider;

import java.util.ResourceBundle;

public class OCFeatureStatisticsBundleProvider implements FeatureStatisticsBundleProvider {
  @Override
  public ResourceBundle getBundle() {
    return OCBundle.getBundle();
  }
}
