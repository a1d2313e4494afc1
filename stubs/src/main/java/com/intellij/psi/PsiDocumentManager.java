// Stand-in for the IDE platform: maps documents to the PSI files of a project (none known to the stand-in).
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> ourInstances = new WeakHashMap<>();
  private final Map<Document, PsiFile> myFiles = new WeakHashMap<>();

  public static PsiDocumentManager getInstance(Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, p -> new PsiDocumentManager());
    }
  }

  public synchronized PsiFile getPsiFile(Document document) {
    return myFiles.get(document);
  }

  public synchronized void associate(Document document, PsiFile file) {
    myFiles.put(document, file);
  }
}
