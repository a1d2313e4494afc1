// Stand-in for the IDE platform: maps documents to the PSI files of a project and keeps them in step, as the platform's
// PSI-document synchronization does: a change of a physical file's tree (or of a copy's with a document associated)
// is put into its document at once (unless the
// document has edits not committed yet); committing a document whose text differs from its file's tree parses the
// file again from the document's text.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> ourInstances = new WeakHashMap<>();
  private final Map<Document, PsiFile> myFiles = new WeakHashMap<>();
  private final Project myProject;

  protected PsiDocumentManager(Project project) {
    myProject = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, PsiDocumentManager::new);
    }
  }

  public synchronized PsiFile getPsiFile(Document document) {
    return myFiles.get(document);
  }

  public synchronized void associate(Document document, PsiFile file) {
    myFiles.put(document, file);
    synced(document);
  }

  /** The document of the file: the one associated with it, else its file's document. */
  public synchronized Document getDocument(PsiFile file) {
    Document document = getCachedDocument(file);
    if (document != null) {
      synced(document);
      return document;
    }
    com.intellij.openapi.vfs.VirtualFile vFile = file.getVirtualFile();
    document = vFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(vFile);
    if (document != null) {
      myFiles.put(document, file);
      synced(document);
    }
    return document;
  }

  public synchronized Document getCachedDocument(PsiFile file) {
    for (Map.Entry<Document, PsiFile> entry : myFiles.entrySet()) {
      if (entry.getValue() == file) return entry.getKey();
    }
    com.intellij.openapi.vfs.VirtualFile vFile = file.getVirtualFile();
    return vFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(vFile);
  }

  /** The text each document and its file's tree last agreed on. */
  private final Map<Document, String> mySynced = new WeakHashMap<>();
  private boolean myCommitting;

  private synchronized String synced(Document document) {
    return mySynced.computeIfAbsent(document, d -> d.getText());
  }

  /** The file's tree changed: its document (when it has no uncommitted edits) takes the tree's text. */
  public void psiChanged(PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile vFile = file == null ? null : file.getVirtualFile();
    if (myCommitting || file == null) return;
    // a file not on disk (a preview copy) keeps in step with the document associated with it
    if (vFile == null) { synchronized (this) { if (!myFiles.containsValue(file)) return; } }
    else if (vFile instanceof com.intellij.testFramework.LightVirtualFile) return;
    else if (file.getManager() == null || file.getManager().findFile(vFile) != file) return;
    Document document = getDocument(file);
    if (document == null || !document.getText().equals(synced(document))) return;
    String text = file.getText();
    String old = document.getText();
    synchronized (this) {
      mySynced.put(document, text);
    }
    if (old.equals(text)) return;
    int start = 0;
    while (start < old.length() && start < text.length() && old.charAt(start) == text.charAt(start)) start++;
    int oldEnd = old.length(), newEnd = text.length();
    while (oldEnd > start && newEnd > start && old.charAt(oldEnd - 1) == text.charAt(newEnd - 1)) { oldEnd--; newEnd--; }
    document.replaceString(start, oldEnd, text.substring(start, newEnd));
  }

  /** Parses the document's file again when the document was edited since they last agreed. */
  public void commitDocument(Document document) {
    if (document == null || document.getText().equals(synced(document))) return;
    PsiFile file = getPsiFile(document);
    if (file == null) {
      com.intellij.openapi.vfs.VirtualFile vFile = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
      file = vFile == null || myProject == null ? null : PsiManager.getInstance(myProject).findFile(vFile);
    }
    String text = document.getText();
    if (file instanceof com.intellij.psi.impl.source.PsiFileImpl && !text.equals(file.getText())) {
      myCommitting = true;
      try {
        ((com.intellij.psi.impl.source.PsiFileImpl)file).reparse(text);
      }
      finally {
        myCommitting = false;
      }
    }
    synchronized (this) {
      mySynced.put(document, text);
    }
  }

  public void commitAllDocuments() {
    java.util.List<Document> documents;
    synchronized (this) {
      documents = new java.util.ArrayList<>(myFiles.keySet());
    }
    documents.forEach(this::commitDocument);
  }

  public boolean isCommitted(Document document) {
    return document.getText().equals(synced(document));
  }

  /** Postponed formatting of generated code is done (the tree's changes are in the document already). */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
    com.intellij.psi.impl.source.PostprocessReformattingAspect.doAllPostponedFormatting();
  }
}
