// Stand-in for the C-family language engine: the fix that adds a localized-string key to its .strings tables (the
// project's Localizable.strings files, one per language folder): each table lacking the key gets the pair
// `"key" = "key";` on a line of its own at its end.
package com.jetbrains.cidr.strings;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.psi.OCStringsFile;
import com.jetbrains.cidr.lang.psi.impl.OCLocalizedStringImpl;
import com.jetbrains.cidr.lang.resolve.references.OCStringResourceReference;

import java.util.List;

public class OCProvideStringLocalizationsIntentionAction implements LocalQuickFix {
  private final OCStringResourceReference myReference;

  public OCProvideStringLocalizationsIntentionAction(OCStringResourceReference reference) {
    myReference = reference;
  }

  /** For a string literal whose text is the key, in the default table. */
  public OCProvideStringLocalizationsIntentionAction(PsiElement string) {
    this(new OCStringResourceReference(string, null));
  }

  @Override
  public String getFamilyName() {
    return "Provide localizations for '" + myReference.getKey() + "'";
  }

  /** Whether the tables can be written. */
  public boolean checkFilesForWrite() {
    for (OCStringsFile table : myReference.getTableFiles()) {
      if (!FileModificationService.getInstance().prepareFileForWrite(table)) return false;
    }
    return true;
  }

  /** Adds the key to each table lacking it; whether the key is in every table now (false when there is none). */
  public boolean invokeBool(PsiFile file) {
    List<OCStringsFile> tables = myReference.getTableFiles();
    if (tables.isEmpty()) return false;
    String key = myReference.getKey();
    for (OCStringsFile table : tables) {
      if (table.findStringPair(key) != null) continue;
      PsiDocumentManager documents = PsiDocumentManager.getInstance(table.getProject());
      Document document = documents.getDocument(table);
      if (document == null) return false;
      ApplicationManager.getApplication().runWriteAction(() -> {
        CharSequence text = document.getCharsSequence();
        String separator = text.length() == 0 || text.charAt(text.length() - 1) == '\n' ? "" : "\n";
        String literal = "\"" + OCLocalizedStringImpl.escape(key) + "\"";
        document.insertString(text.length(), separator + literal + " = " + literal + ";\n");
        documents.commitDocument(document);
      });
    }
    return true;
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    invokeBool(descriptor.getPsiElement().getContainingFile());
  }
}
