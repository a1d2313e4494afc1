// Stand-in for the IDE platform: asks which occurrences an introduce refactoring replaces (all, here).
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.Consumer;
import java.util.List;
import java.util.Map;

public abstract class OccurrencesChooser<T> {
  public enum ReplaceChoice {
    NO("Replace this occurrence only"), NO_WRITE("Replace all occurrences but write"), ALL("Replace all occurrences");

    private final String description;

    ReplaceChoice(String description) {
      this.description = description;
    }

  }

  protected final Editor myEditor;

  protected OccurrencesChooser(Editor editor) {
    myEditor = editor;
  }

  public void showChooser(T selectedOccurrence, List<T> allOccurrences, com.intellij.openapi.util.Pass<? super ReplaceChoice> callback) {
    // Chooses without a popup: ALL when more than one occurrence is given, else NO. The platform
    // lets the user pick from a list.
    callback.pass(allOccurrences.size() > 1 ? ReplaceChoice.ALL : ReplaceChoice.NO);
  }

  public void showChooser(Consumer<? super ReplaceChoice> callback, Map<ReplaceChoice, List<T>> occurrencesMap) {
    callback.consume(occurrencesMap.containsKey(ReplaceChoice.ALL) ? ReplaceChoice.ALL : ReplaceChoice.NO);
  }

}
