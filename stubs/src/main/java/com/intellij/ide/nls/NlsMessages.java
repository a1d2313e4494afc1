// Stand-in for the IDE platform: lists written as a sentence ("a and b", "a, b and c").
package com.intellij.ide.nls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class NlsMessages {
  private NlsMessages() {
  }

  public static String formatAndList(Collection<?> items) {
    List<String> texts = new ArrayList<>();
    for (Object item : items) texts.add(String.valueOf(item));
    if (texts.size() <= 1) return String.join("", texts);
    return String.join(", ", texts.subList(0, texts.size() - 1)) + " and " + texts.get(texts.size() - 1);
  }
}
