// Stand-in for the IDE platform: features of the completion request for ranking.
package com.intellij.codeInsight.completion.ml;

import java.util.Map;

public interface ContextFeatureProvider {
  String getName();

  Map<String, MLFeatureValue> calculateFeatures(CompletionEnvironment environment);
}
