// Stand-in for the IDE platform: reformatting and indenting (plain: text is left as it is, the element is returned).
package com.intellij.psi.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleManager {
  private static final Map<Project, CodeStyleManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project myProject;

  protected CodeStyleManager(Project project) {
    myProject = project;
  }

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, CodeStyleManager::new);
  }

  public Project getProject() {
    return myProject;
  }

  public PsiElement reformat(PsiElement element) throws IncorrectOperationException {
    return element;
  }

  public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) throws IncorrectOperationException {
    return element;
  }

  public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) throws IncorrectOperationException {
    return element;
  }

  public void reformatText(PsiFile file, int startOffset, int endOffset) throws IncorrectOperationException {
  }

  public void reformatText(PsiFile file, Collection<? extends TextRange> ranges) throws IncorrectOperationException {
  }

  public void reformatNewlyAddedElement(ASTNode block, ASTNode addedElement) throws IncorrectOperationException {
  }

  public void adjustLineIndent(PsiFile file, TextRange rangeToAdjust) throws IncorrectOperationException {
  }

  public int adjustLineIndent(PsiFile file, int offset) throws IncorrectOperationException {
    return offset;
  }

  public int adjustLineIndent(Document document, int offset) {
    return offset;
  }

  public String getLineIndent(PsiFile file, int offset) {
    return null;
  }
}
