// Stand-in for the IDE platform: the features computed once per completion request.
package com.intellij.codeInsight.completion.ml;

public interface ContextFeatures {
  Boolean binaryValue(String name);

  Double floatValue(String name);

  String categoricalValue(String name);
}
