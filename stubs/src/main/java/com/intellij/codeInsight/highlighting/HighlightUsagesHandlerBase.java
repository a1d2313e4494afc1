// Stand-in for the IDE platform: highlights usages of a target at the caret (read/write usages collected as ranges).
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;
import java.util.ArrayList;
import java.util.List;

public abstract class HighlightUsagesHandlerBase<T extends PsiElement> {
  protected final Editor myEditor;
  protected final PsiFile myFile;
  protected final List<TextRange> myReadUsages = new ArrayList<>();
  protected final List<TextRange> myWriteUsages = new ArrayList<>();
  protected String myStatusText;
  protected String myHintText;

  protected HighlightUsagesHandlerBase(Editor editor, PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public abstract List<T> getTargets();

  /** As Highlight Usages in File does: the targets, the one(s) chosen, their usages computed (none without targets). */
  public void highlightUsages() {
    List<T> targets = getTargets();
    if (targets == null) return;
    selectTargets(targets, this::computeUsages);
  }

  public List<TextRange> getReadUsages() { return myReadUsages; }
  public List<TextRange> getWriteUsages() { return myWriteUsages; }

  protected abstract void selectTargets(List<? extends T> targets, Consumer<? super List<? extends T>> selectionConsumer);

  public abstract void computeUsages(List<? extends T> targets);

  protected void addOccurrence(PsiElement element) {
    TextRange range = element.getTextRange();
    if (range != null) myReadUsages.add(range);
  }

  public String getStatusText() { return myStatusText; }
  public String getHintText() { return myHintText; }
  public String getFeatureId() { return null; }
}
