// Stand-in for the IDE platform: the shown completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import java.util.List;

/**
 * Unlike the platform's Lookup, this one declares neither getLookupStart nor addLookupListener.
 */
public interface Lookup {
  char NORMAL_SELECT_CHAR = '\n';
  char REPLACE_SELECT_CHAR = '\t';
  char COMPLETE_STATEMENT_SELECT_CHAR = '\r';
  char AUTO_INSERT_SELECT_CHAR = (char)0;

  LookupElement getCurrentItem();

  List<LookupElement> getItems();

  Editor getEditor();

  PsiFile getPsiFile();

  Project getProject();

  boolean isSelectionTouched();

  PrefixMatcher itemMatcher(LookupElement item);

  String itemPattern(LookupElement element);

  boolean isCompletion();
}
