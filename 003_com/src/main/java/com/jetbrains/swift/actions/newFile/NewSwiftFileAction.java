/*
 * Creates a plain Swift file from the fixed "Swift File.swift" template. The entered name is
 * checked as a file name, and a trailing .swift extension is removed so the base action does not
 * add it twice. After creation, the caret is placed at the end of the new file's text in its
 * editor.
 */
package com.jetbrains.swift.actions.newFile;

import com.intellij.ide.IdeView;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.SwiftBundle;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewSwiftFileAction extends NewSwiftAction<NewSwiftFileAction.MyDialog> {
	private final static String LOWER_SWIFT_EXT = ".swift";

	public NewSwiftFileAction() {
		super(SwiftBundle.messagePointer("create.file.title"), SwiftBundle.messagePointer("create.file.description"));
	}

	@Override
	@Nullable
	protected String getFileTemplate(String fileName) {
		// Every file uses the same template whatever name is chosen.
		return "Swift File.swift";
	}

	@Override
	protected void selectResult(@NotNull IdeView view, PsiFile @NotNull [] createdElements) {
		super.selectResult(view, createdElements);

		// Runs after the base selection so the new file's editor can be found. If an editor for it
		// is selected, that editor is cast to a TextEditor and its caret is put at the end offset
		// of the created file's text.
		Project project = getState().project;
		VirtualFile file = createdElements[0].getVirtualFile();
		FileEditor selectedEditor = FileEditorManager.getInstance(project).getSelectedEditor(file);
		if (selectedEditor != null) {
			Editor editor = ((TextEditor) selectedEditor).getEditor();
			editor.getCaretModel().moveToOffset(createdElements[0].getTextRange().getEndOffset());
		}
	}

	@Override
	protected @NotNull NewSwiftFileAction.NewFileNames getNewFileNames(String fileName) {
		// Removes a trailing .swift in any letter case: "Main.SWIFT" becomes "Main" and then
		// "Main.swift". The length check means a name of only ".swift" is kept rather than
		// emptied.
		if (fileName.length() > LOWER_SWIFT_EXT.length() && fileName.toLowerCase(Locale.ROOT).endsWith(LOWER_SWIFT_EXT)) {
			fileName = fileName.substring(0, fileName.length() - LOWER_SWIFT_EXT.length());
		}
		return super.getNewFileNames(fileName);
	}

	@Override
	protected boolean isValidName(@NotNull String inputString) {
		return SwiftFileNameValidator.INSTANCE.checkInput(inputString);
	}

	@Override
	@NotNull
	protected NewSwiftFileAction.MyDialog createDialog(@NotNull @NlsContexts.Label String defaultName) {
		return new NewSwiftFileAction.MyDialog(defaultName);
	}

	protected class MyDialog extends CreateFileDialogBase {
		/**
		 * Uses the file-specific dialog title and the default name, and adds no kind selection.
		 */
		MyDialog(@NotNull @NlsContexts.Label String defaultName) {
			super(NewSwiftFileAction.this, SwiftBundle.message("create.file.dialog.title"), defaultName, null);
		}
	}
}
