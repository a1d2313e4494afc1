// Stand-in for the IDE platform: reformatting (through the formatting model builder registered for the file's language,
// lang.formatter, and the formatter engine stand-in, applied to the file's document) and indenting (plain: offsets as given).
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
    return reformat(element, false);
  }

  public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) throws IncorrectOperationException {
    TextRange range = element.getTextRange();
    return reformatRange(element, range.getStartOffset(), range.getEndOffset());
  }

  public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    if (file != null) reformatText(file, startOffset, endOffset);
    return element;
  }

  public void reformatText(PsiFile file, int startOffset, int endOffset) throws IncorrectOperationException {
    com.intellij.formatting.FormattingModelBuilder builder =
      new com.intellij.lang.LanguageExtension<com.intellij.formatting.FormattingModelBuilder>("com.intellij.lang.formatter").forLanguage(file.getLanguage());
    if (builder == null) return;
    CodeStyleSettings settings = com.intellij.application.options.CodeStyle.getSettings(file);
    com.intellij.formatting.FormattingModel model = builder.createModel(com.intellij.formatting.FormattingContext.create(file, settings));
    new com.intellij.formatting.FormatterImpl(model, com.intellij.application.options.CodeStyle.getIndentOptions(file))
      .format(new TextRange(startOffset, endOffset));
  }

  public void reformatText(PsiFile file, Collection<? extends TextRange> ranges) throws IncorrectOperationException {
    for (TextRange range : ranges) reformatText(file, range.getStartOffset(), range.getEndOffset());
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
