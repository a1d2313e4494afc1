// Stand-in for the IDE platform: maps documents to the PSI files of a project; commit parses a changed document's text
// into its PSI, the postponed operations put PSI changes into the document.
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

  /** The document of the file: the one associated with it, else its file's document. */
  public synchronized Document getDocument(PsiFile file) {
    Document document = getCachedDocument(file);
    if (document != null) return document;
    com.intellij.openapi.vfs.VirtualFile vFile = file.getVirtualFile();
    document = vFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(vFile);
    if (document != null) myFiles.put(document, file);
    return document;
  }

  public synchronized Document getCachedDocument(PsiFile file) {
    for (Map.Entry<Document, PsiFile> entry : myFiles.entrySet()) {
      if (entry.getValue() == file) return entry.getKey();
    }
    com.intellij.openapi.vfs.VirtualFile vFile = file.getVirtualFile();
    return vFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(vFile);
  }

  /** Makes the document's PSI hold the document's text (parsed anew where they differ). */
  public void commitDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file instanceof com.intellij.psi.impl.source.PsiFileImpl && file.isValid() && !file.getText().contentEquals(document.getCharsSequence())) {
      ((com.intellij.psi.impl.source.PsiFileImpl)file).reparse(document.getText());
    }
  }

  public void commitAllDocuments() {
  }

  public boolean isCommitted(Document document) {
    return true;
  }

  /** Puts the changes made to the document's PSI into the document (the document then holds the PSI's text). */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file == null || !file.isValid()) return;
    String text = file.getText();
    if (!text.contentEquals(document.getCharsSequence())) document.setText(text);
  }
}
