// Stand-in for the IDE platform: which ranking features the completion model may use for a language.
package com.intellij.completion.ml.features;

public interface CompletionFeaturesPolicy {
  default boolean useNgramModel() {
    return false;
  }
}
