/*
 * Sets up the shared Objective-C move-refactoring handler for the "Extract Subclass" action. It
 * mirrors the category handler's protocol check, showing an error hint instead of a dialog for
 * protocols. createDialog supplies an OCExtractSubClassDialog. It does not override
 * acceptsElement, so element filtering stays as the base class defines it.
 */
package com.jetbrains.objc.refactoring.move.handlers;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.cidr.lang.refactoring.move.OCMoveRefactoringHandler;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.refactoring.move.ui.OCAbstractMoveDialog;
import com.jetbrains.cidr.lang.refactoring.move.ui.OCExtractSubClassDialog;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public class OCExtractSubClassHandler extends OCMoveRefactoringHandler
{
	@Override
	protected String getTitle()
	{
		return "Extract Subclass";
	}
	
	@Override
	protected void showDialog(final OCSymbolDeclarator declarator,
	                          final Condition<PsiElement> sourcePreSelectionFilter,
	                          final Editor editor)
	{
		final Project project = declarator.getProject();
		// Protocol symbols are refused here, so createDialog is never reached for them through
		// this override.
		if (!(declarator.getSymbol() instanceof OCProtocolSymbol))
		{
			super.showDialog(declarator, sourcePreSelectionFilter, editor);
		}
		else
		{
			CommonRefactoringUtil.showErrorHint(project, editor, "This action is not available for protocols", getTitle(), null);
		}
	}
	
	@Override
	protected OCAbstractMoveDialog createDialog(final OCSymbolDeclarator declarator,
	                                            final OCSymbol firstSymbol,
	                                            final Condition<PsiElement> sourcePreSelectionFilter,
	                                            final Editor editor)
	{
		// The editor parameter is not passed on; the dialog gets only the declarator, the first
		// symbol and the filter.
		return new OCExtractSubClassDialog(declarator, firstSymbol, sourcePreSelectionFilter);
	}
}
