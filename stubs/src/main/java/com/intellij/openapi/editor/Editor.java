// Stand-in for the IDE platform: an editor showing a document, with a caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default Project getProject() {
    return null;
  }

  default SelectionModel getSelectionModel() {
    return com.intellij.openapi.editor.impl.SelectionModelImpl.of(this);
  }

  /** The host folds nothing: no regions. */
  default FoldingModel getFoldingModel() {
    return new FoldingModel() {
    };
  }

  /** The host shows nothing: scrolling is plain. */
  default ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
    };
  }

  default EditorSettings getSettings() {
    return new EditorSettings() {
    };
  }

  /** The lexer-based highlighter of the document: the highlighting lexer of its file's language (none for other files). */
  default com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(getDocument());
    com.intellij.lexer.Lexer lexer = null;
    if (file != null && file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType) {
      com.intellij.openapi.fileTypes.SyntaxHighlighter highlighter = com.intellij.openapi.fileTypes.SyntaxHighlighterFactory.getSyntaxHighlighter(
        ((com.intellij.openapi.fileTypes.LanguageFileType)file.getFileType()).getLanguage(), getProject(), file);
      if (highlighter != null) lexer = highlighter.getHighlightingLexer();
    }
    return new com.intellij.openapi.editor.ex.util.LexerEditorHighlighter(lexer, getDocument());
  }

  /** The line and column (from 0) of an offset of the document. */
  default LogicalPosition offsetToLogicalPosition(int offset) {
    Document document = getDocument();
    int line = document.getLineNumber(offset);
    return new LogicalPosition(line, offset - document.getLineStartOffset(line));
  }

  /** The editor's component; nothing is shown in the host. */
  default javax.swing.JComponent getComponent() {
    return new javax.swing.JPanel();
  }

  default boolean isDisposed() {
    return false;
  }

  /** The inlays of the editor (one model per editor, kept beside it). */
  default InlayModel getInlayModel() {
    synchronized (EditorUserData.MAP) {
      return EditorUserData.INLAYS.computeIfAbsent(this, InlayModel::new);
    }
  }

  default com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }

  /** User data of an editor, kept beside it (an interface holds no fields). */
  @SuppressWarnings("unchecked")
  default <T> T getUserData(Key<T> key) {
    synchronized (EditorUserData.MAP) {
      Map<Key<?>, Object> data = EditorUserData.MAP.get(this);
      return data == null ? null : (T)data.get(key);
    }
  }

  default <T> void putUserData(Key<T> key, T value) {
    synchronized (EditorUserData.MAP) {
      Map<Key<?>, Object> data = EditorUserData.MAP.computeIfAbsent(this, e -> new HashMap<>());
      if (value == null) data.remove(key);
      else data.put(key, value);
    }
  }

  final class EditorUserData {
    static final Map<Editor, Map<Key<?>, Object>> MAP = new WeakHashMap<>();
    static final Map<Editor, InlayModel> INLAYS = new WeakHashMap<>();

    private EditorUserData() {
    }
  }
}
