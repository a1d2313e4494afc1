/*
 * Creates a plain Swift file from the "Swift File.swift" template. A trailing .swift in any letter
 * case is removed from the entered name before the base class appends the lowercase extension.
 * Names are checked against the local file system's rules, and after creation the caret moves to
 * the end of the new file's text.
 */
package com.jetbrains.swift.actions.newFile;

import com.intellij.ide.IdeView;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.SwiftBundle;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewSwiftFileAction extends NewSwiftAction {

  private static final String LOWER_SWIFT_EXT = ".swift";

  public NewSwiftFileAction() {
    super(SwiftBundle.message("create.file.title"), SwiftBundle.message("create.file.description"));
  }

  @Nullable
  @Override
  protected String getFileTemplate(String generatedName) {
    return "Swift File.swift";
  }

  @Override
  protected void selectResult(@NotNull IdeView view, @NotNull PsiFile[] results) {
    super.selectResult(view, results);

    // Acts only when an editor is selected for the new file; the cast assumes that editor is a
    // text editor.
    FileEditor editor = FileEditorManager.getInstance(myState.project).getSelectedEditor(results[0].getVirtualFile());
    if (editor != null) {
      ((TextEditor)editor).getEditor().getCaretModel().moveToOffset(results[0].getTextRange().getEndOffset());
    }
  }

  @NotNull
  @Override
  protected NewFileNames getNewFileNames(String defaultName) {
    // Strips the extension only when something comes before it. So "Main.SWIFT" becomes "Main" and
    // then "Main.swift", while a bare ".swift" is kept and ends up as ".swift.swift".
    if (defaultName.length() > LOWER_SWIFT_EXT.length() &&
        defaultName.toLowerCase(Locale.ROOT).endsWith(LOWER_SWIFT_EXT)) {
      defaultName = defaultName.substring(0, defaultName.length() - LOWER_SWIFT_EXT.length());
    }
    return super.getNewFileNames(defaultName);
  }

  @Override
  protected boolean isValidName(String fileName) {
    return StandardFileSystems.local().isValidName(fileName);
  }

  @NotNull
  @Override
  protected CreateFileDialogBase createDialog(@NotNull String defaultName) {
    return new CreateFileDialogBase(this, SwiftBundle.message("create.file.dialog.title"), defaultName, null);
  }
}
