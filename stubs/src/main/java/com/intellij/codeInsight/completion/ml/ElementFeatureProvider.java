// Stand-in for the IDE platform: features of one completion item for ranking.
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.lookup.LookupElement;
import java.util.Map;

public interface ElementFeatureProvider {
  String getName();

  Map<String, MLFeatureValue> calculateFeatures(LookupElement element, CompletionLocation location, ContextFeatures contextFeatures);
}
