/*
 * Sets up the shared Objective-C move-refactoring handler for the "Extract Category" action.
 * showDialog refuses protocols with an error hint and hands every other declarator to the base
 * class. createDialog supplies an OCExtractCategoryDialog built from the declarator, first symbol
 * and pre-selection filter. acceptsElement narrows which elements the action takes: declarators
 * are judged by the symbol they resolve to, other elements by their element type.
 */
package com.jetbrains.objc.refactoring.move.handlers;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.cidr.lang.refactoring.move.OCMoveRefactoringHandler;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCProperty;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.refactoring.move.ui.OCAbstractMoveDialog;
import com.jetbrains.cidr.lang.refactoring.move.ui.OCExtractCategoryDialog;
import com.jetbrains.cidr.lang.symbols.objc.OCInstanceVariableSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public class OCExtractCategoryHandler extends OCMoveRefactoringHandler
{
	@Override
	protected String getTitle()
	{
		return "Extract Category";
	}
	
	@Override
	protected void showDialog(final OCSymbolDeclarator declarator,
	                          final Condition<PsiElement> sourcePreSelectionFilter,
	                          final Editor editor)
	{
		final Project project = declarator.getProject();
		// Only non-protocol symbols reach the normal dialog flow; a protocol symbol takes the else
		// branch and no dialog is opened.
		if (!(declarator.getSymbol() instanceof OCProtocolSymbol))
		{
			super.showDialog(declarator, sourcePreSelectionFilter, editor);
		}
		else
		{
			// getTitle() gives the hint the same heading as the action, here "Extract Category".
			CommonRefactoringUtil.showErrorHint(project, editor, "This action is not available for protocols", getTitle(), null);
		}
	}
	
	@Override
	protected OCAbstractMoveDialog createDialog(final OCSymbolDeclarator declarator,
	                                            final OCSymbol firstSymbol,
	                                            final Condition<PsiElement> sourcePreSelectionFilter,
	                                            final Editor editor)
	{
		return new OCExtractCategoryDialog(declarator, firstSymbol, sourcePreSelectionFilter);
	}
	
	@Override
	protected boolean acceptsElement(final PsiElement element)
	{
		if (element instanceof OCDeclarator)
		{
			final OCSymbol symbol = ((OCDeclarator)element).getSymbol();
			// A declarator counts only when its symbol is an instance variable or a property, so
			// any other declarator symbol returns false. A null symbol also returns false, because
			// instanceof is false for null.
			return symbol instanceof OCInstanceVariableSymbol || symbol instanceof OCPropertySymbol;
		}
		else
		{
			// Elements that are not declarators are accepted by element type alone: class
			// declarations, methods and property elements.
			return element instanceof OCClassDeclaration || element instanceof OCMethod || element instanceof OCProperty;
		}
	}
}
