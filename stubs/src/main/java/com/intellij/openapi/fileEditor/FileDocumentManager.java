// Stand-in for the IDE platform: the document of a file (loaded from disk on first request, kept while used, loaded again when its file changed on disk and it was not edited) and the file of a document.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  private final Map<VirtualFile, Document> myDocuments = new WeakHashMap<>();
  private final Map<Document, VirtualFile> myFiles = new WeakHashMap<>();
  private final Map<Document, Long> mySavedStamps = new WeakHashMap<>();
  private final Map<Document, Long> myDiskStamps = new WeakHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public synchronized Document getDocument(VirtualFile file) {
    Document document = getCachedDocument(file);
    if (document != null) return document;
    if (file == null || file.isDirectory() || !file.isValid()) return null;
    String text;
    try {
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
    catch (IOException e) {
      return null;
    }
    document = new DocumentImpl(text);
    myDocuments.put(file, document);
    myFiles.put(document, file);
    mySavedStamps.put(document, document.getModificationStamp());
    myDiskStamps.put(document, file.getTimeStamp());
    return document;
  }

  public synchronized Document getCachedDocument(VirtualFile file) {
    Document document = myDocuments.get(file);
    // as the platform's refresh does: a document not edited since it was loaded or saved takes its file's text changed on disk
    if (document != null && !isDocumentUnsaved(document) && file.isValid() && !Long.valueOf(file.getTimeStamp()).equals(myDiskStamps.get(document))) {
      try { document.setText(new String(file.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n")); }
      catch (IOException e) { return document; }
      mySavedStamps.put(document, document.getModificationStamp());
      myDiskStamps.put(document, file.getTimeStamp());
    }
    return document;
  }

  public synchronized VirtualFile getFile(Document document) {
    return myFiles.get(document);
  }

  public synchronized boolean isDocumentUnsaved(Document document) {
    Long saved = mySavedStamps.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  /** Writes the document's text to its file. */
  public synchronized void saveDocument(Document document) {
    VirtualFile file = myFiles.get(document);
    // a file deleted meanwhile is not written again
    if (file == null || !file.isValid() || !isDocumentUnsaved(document)) return;
    // a file in memory only (a code fragment's) is not on the disk to be written
    if (file instanceof com.intellij.testFramework.LightVirtualFile) return;
    try {
      Files.writeString(file.toNioPath(), document.getText(), StandardCharsets.UTF_8);
      mySavedStamps.put(document, document.getModificationStamp());
      myDiskStamps.put(document, file.getTimeStamp());
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The documents changed since they were loaded or saved. */
  public synchronized Document[] getUnsavedDocuments() {
    return myFiles.keySet().stream().filter(this::isDocumentUnsaved).toArray(Document[]::new);
  }

  public synchronized void saveAllDocuments() {
    for (Document document : new java.util.ArrayList<>(myFiles.keySet())) saveDocument(document);
  }

  /** Saves the unsaved documents the filter accepts. */
  public synchronized void saveDocuments(java.util.function.Predicate<? super Document> filter) {
    for (Document document : getUnsavedDocuments()) if (filter.test(document)) saveDocument(document);
  }
}
