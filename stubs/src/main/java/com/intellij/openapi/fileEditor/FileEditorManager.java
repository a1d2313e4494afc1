// Stand-in for the IDE platform: the files open in editors (a text editor of the host over a file's document; no others).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManager {
  private final Project myProject;

  protected FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return new FileEditorManager(project);
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * Opens the file in a text editor: an editor of the host over the file's document, the caret at the descriptor's offset (or line and column);
   * as the platform's, a place past the end (a line the document no longer has) puts the caret at the document's end, a column
   * past the end of its line (or none, -1) at the line's end (or start).
   */
  public com.intellij.openapi.editor.Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    com.intellij.psi.PsiFile file = com.intellij.psi.PsiManager.getInstance(myProject).findFile(descriptor.getFile());
    com.intellij.openapi.editor.Document document = file == null ? null : com.intellij.psi.PsiDocumentManager.getInstance(myProject).getDocument(file);
    if (document == null) return null;
    com.intellij.openapi.editor.Editor editor = new com.intellij.idea.EditorCommands.HostEditor(document, myProject);
    editor.getCaretModel().moveToOffset(descriptor.getLine() >= document.getLineCount() ? document.getTextLength()
                                        : descriptor.getLine() >= 0 ? Math.min(document.getLineStartOffset(descriptor.getLine()) + Math.max(descriptor.getColumn(), 0),
                                                                           document.getLineEndOffset(descriptor.getLine()))
                                        : Math.max(descriptor.getOffset(), 0));
    return editor;
  }

  /** Opens the descriptor's file in its editors; the host shows no editors, so there are none. */
  public java.util.List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    return java.util.Collections.emptyList();
  }

  /** Opens the file in its editors; the host shows no editors, so there are none. */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    return new FileEditor[0];
  }

  /** The editor of the file that is selected; the host shows no editors, so there is none. */
  public FileEditor getSelectedEditor(VirtualFile file) {
    return null;
  }

  /** The selected editors, also of remote clients; the host shows none. */
  public FileEditor[] getSelectedEditorWithRemotes() {
    return FileEditor.EMPTY_ARRAY;
  }

  /** The text editor that has the focus; the host shows none. */
  public com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    return null;
  }
}
