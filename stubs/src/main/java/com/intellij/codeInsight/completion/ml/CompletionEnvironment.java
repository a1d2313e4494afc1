// Stand-in for the IDE platform: the running completion seen by context feature providers.
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.openapi.util.UserDataHolder;

public interface CompletionEnvironment extends UserDataHolder {
  CompletionParameters getParameters();
}
