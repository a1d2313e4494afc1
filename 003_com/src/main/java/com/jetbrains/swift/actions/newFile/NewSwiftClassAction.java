/*
 * Creates a Swift file holding a new type. The user enters a name and picks a declaration kind in
 * the dialog. The template name of the selected kind becomes the file template. The name is
 * checked as a type name. After creation, the caret moves past the declared name. The dialog lists
 * the kinds in the order given by SwiftTemplateUtils.getCreateTypeOrder, and getFileTemplate reads
 * the dialog's selection back through the action state.
 */
package com.jetbrains.swift.actions.newFile;

import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFromTemplateAction;
import com.intellij.ide.actions.TemplateKindCombo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileActionBase;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.presentation.SwiftSymbolIconUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewSwiftClassAction extends NewSwiftAction<NewSwiftClassAction.MyNewClassDialog> {

	public NewSwiftClassAction() {
		super(SwiftBundle.messagePointer("create.file.type.title"), SwiftBundle.messagePointer("create.file.type.description"));
	}

	@Override
	@Nullable
	protected String getFileTemplate(String fileName) {
		// The file name argument is not used; the template comes only from the kind chosen in the
		// dialog kept in the action state.
		return getState().dialogPeer.getKindTemplate();
	}

	@Override
	@NotNull
	protected String getDefaultName() {
		return getDefaultClassPrefix();
	}

	@Override
	protected void selectResult(@NotNull IdeView view, PsiFile @NotNull [] createdElements) {
		super.selectResult(view, createdElements);

		// Looks in the first created file for the first element that owns a name identifier;
		// strict is false, so the file itself may match. If no such element is found, the caret
		// stays where the base selection left it.
		PsiNameIdentifierOwner owner = PsiTreeUtil.findChildOfType(createdElements[0], PsiNameIdentifierOwner.class, false);
		if (owner != null) {
			CreateFromTemplateAction.moveCaretAfterNameIdentifier(owner);
		}
	}

	@Override
	protected boolean isValidName(@NotNull String inputString) {
		// Checks the input as a type name, not as a file name.
		return SwiftTypeNameValidator.INSTANCE.checkInput(inputString);
	}

	@Override
	@NotNull
	protected MyNewClassDialog createDialog(@NotNull @NlsContexts.Label String defaultName) {
		return new MyNewClassDialog(defaultName);
	}

	public class MyNewClassDialog extends CreateFileDialogBase {
		private final TemplateKindCombo myKindCombo;
		private final List<SwiftDeclarationKind> myKinds;

		public MyNewClassDialog(@NotNull @NlsContexts.Label String defaultName) {
			this(SwiftTemplateUtils.getCreateTypeOrder(), defaultName);
		}

		/**
		 * With exactly one kind, the title names that kind in title case; otherwise the generic
		 * title is used. The list must not be empty, because the combo selection reads its first
		 * entry.
		 */
		public MyNewClassDialog(@NotNull List<SwiftDeclarationKind> kinds, @NotNull @NlsContexts.Label String defaultName) {
			super(NewSwiftClassAction.this, kinds.size() == 1 ? SwiftBundle.message("create.file.type.dialog.title.with.kind",
					kinds.get(0).getDescriptiveTextTitleCased()) : SwiftBundle.message("create.file.type.dialog.title"), defaultName, null);
			myKindCombo = new TemplateKindCombo();
			assert !kinds.isEmpty();
			myKinds = kinds;

			fillKindCombo();
		}

		/**
		 * Adds one item per kind, showing its title-cased text and icon and keyed by its template
		 * name. It then selects the first kind, so getKindTemplate returns a template even if the
		 * user never touches the combo.
		 */
		private void fillKindCombo() {
			for (SwiftDeclarationKind kind : myKinds) {
				myKindCombo.addItem(kind.getDescriptiveTextTitleCased(),
						SwiftSymbolIconUtil.iconForType(kind), SwiftTemplateUtils.getTemplateName(kind));
			}
			myKindCombo.setSelectedName(SwiftTemplateUtils.getTemplateName(myKinds.get(0)));
		}

		public String getKindTemplate() {
			return myKindCombo.getSelectedName();
		}

		@Override
		public void fillGenericControls(FormBuilder builder) {
			addNameField(builder, true);
			// The kind row and the up/down hint on the name field appear only when there is a
			// choice; with a single kind, the preselected template is used silently.
			if (myKinds.size() > 1) {
				myKindCombo.registerUpDownHint(myNameField);
				builder.addLabeledComponent(SwiftBundle.message("create.file.kind"), myKindCombo);
			}
			addLocationField(builder);
		}
	}
}
