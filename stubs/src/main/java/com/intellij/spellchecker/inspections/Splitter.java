// Stand-in for the IDE platform: splits a range of text into the words the spellchecker checks.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

public interface Splitter {
  void split(String text, TextRange range, Consumer<TextRange> consumer);
}
