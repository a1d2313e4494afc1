// Stand-in for the IDE platform: reformatting (through the formatting model builder registered for the file's language,
// lang.formatter, and the formatter engine stand-in: reformat of PSI changes the tree's white space, as the platform's
// PSI-based formatting does, reformatText the file's document; nothing where a registered lang.formatter.restriction
// disallows it) and indenting.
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
    com.intellij.psi.impl.source.PostprocessReformattingAspect.mergeAddedWhiteSpace();
    TextRange range = element.getTextRange();
    return reformatRange(element, range.getStartOffset(), range.getEndOffset());
  }

  public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    boolean outer = com.intellij.psi.formatter.FormattingDocumentModelImpl.OVER_TREE.get();
    com.intellij.psi.formatter.FormattingDocumentModelImpl.OVER_TREE.set(true);
    try {
      com.intellij.formatting.FormatterImpl formatter = formatter(file);
      if (formatter != null) formatter.format(new TextRange(startOffset, endOffset));
    }
    finally {
      com.intellij.psi.formatter.FormattingDocumentModelImpl.OVER_TREE.set(outer);
    }
    return element;
  }

  public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) throws IncorrectOperationException {
    return reformatRange(element, startOffset, endOffset);
  }

  /** Reformats a range of the file: its tree when its document is committed (the document follows), else the document. */
  public void reformatText(PsiFile file, int startOffset, int endOffset) throws IncorrectOperationException {
    com.intellij.psi.PsiDocumentManager documents = file.getProject() == null ? null : com.intellij.psi.PsiDocumentManager.getInstance(file.getProject());
    Document document = documents == null ? null : documents.getDocument(file);
    if (document == null || documents.isCommitted(document)) {
      reformatRange(file, startOffset, endOffset);
      return;
    }
    // as the platform's, the document is committed first: the formatting model is built from the file's tree
    documents.commitDocument(document);
    com.intellij.formatting.FormatterImpl formatter = formatter(file);
    if (formatter != null) formatter.format(new TextRange(startOffset, endOffset));
  }

  public void reformatText(PsiFile file, Collection<? extends TextRange> ranges) throws IncorrectOperationException {
    for (TextRange range : ranges) reformatText(file, range.getStartOffset(), range.getEndOffset());
  }

  public void reformatNewlyAddedElement(ASTNode block, ASTNode addedElement) throws IncorrectOperationException {
    TextRange range = addedElement.getTextRange();
    reformatRange(addedElement.getPsi(), range.getStartOffset(), range.getEndOffset());
  }

  public void adjustLineIndent(PsiFile file, TextRange rangeToAdjust) throws IncorrectOperationException {
    com.intellij.openapi.editor.Document document = (file.getProject() == null ? null : com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).getDocument(file));
    if (document == null) return;
    int firstLine = document.getLineNumber(rangeToAdjust.getStartOffset());
    int lastLine = document.getLineNumber(rangeToAdjust.getEndOffset());
    for (int line = firstLine; line <= lastLine; line++) {
      // as the platform's formatter, only lines with text are re-indented: blank lines stay as they are
      if (document.getCharsSequence().subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)).toString().isBlank()) continue;
      // each line is re-indented over the text as the lines before it were left (committed, so the model sees it)
      com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
      adjustLineIndent(file, document.getLineStartOffset(line));
    }
  }

  /** Re-indents the line at the offset by the file's formatting model; returns the offset of the line's first non-blank
   *  character (the offset itself when no formatting model is registered for the language). */
  public int adjustLineIndent(PsiFile file, int offset) throws IncorrectOperationException {
    com.intellij.formatting.FormatterImpl formatter = formatter(file);
    return formatter == null ? offset : formatter.adjustLineIndent(offset);
  }

  private static com.intellij.formatting.FormatterImpl formatter(PsiFile file) {
    for (com.intellij.lang.LanguageFormattingRestriction restriction : com.intellij.lang.LanguageFormattingRestriction.EP_NAME.getExtensionList()) {
      if (!restriction.isFormatterAllowed(file)) return null;
    }
    com.intellij.formatting.FormattingModelBuilder builder =
      new com.intellij.lang.LanguageExtension<com.intellij.formatting.FormattingModelBuilder>("com.intellij.lang.formatter").forLanguage(file.getLanguage());
    if (builder == null) return null;
    CodeStyleSettings settings = com.intellij.application.options.CodeStyle.getSettings(file);
    com.intellij.formatting.FormattingModel model = builder.createModel(com.intellij.formatting.FormattingContext.create(file, settings));
    return new com.intellij.formatting.FormatterImpl(model, com.intellij.application.options.CodeStyle.getIndentOptions(file));
  }

  public int adjustLineIndent(Document document, int offset) {
    return offset;
  }

  public String getLineIndent(PsiFile file, int offset) {
    return null;
  }
}
