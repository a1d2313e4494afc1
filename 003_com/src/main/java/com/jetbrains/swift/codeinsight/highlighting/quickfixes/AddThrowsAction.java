/*
 * Quick fix that marks the enclosing function or initializer as throws, and can optionally wrap
 * the element in try. findTargetElement accepts the element only when its nearest control flow
 * owner is a function or initializer declaration that does not throw yet. invoke looks up the
 * nearest callable declaration from that element and places a throws clause after its parameter
 * clause. When the action is built with addTry, invoke then calls surroundWithTryOperator, which
 * is inherited from ErrorHandlingAction.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddThrowsAction extends ErrorHandlingAction<PsiElement> {

	/**
	 * Fixed at construction; when true, invoke also wraps the target in a try operator after
	 * adding throws.
	 */
	private final boolean myAddTry;

	public AddThrowsAction(boolean addTry) {
		super("intention.mark.the.enclosing.function.as.throws");
		myAddTry = addTry;
	}

	@Nullable
	@Override
	protected PsiElement findTargetElement(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiElement element) {
		SwiftControlFlowOwner owner = PsiTreeUtil.getParentOfType(element, SwiftControlFlowOwner.class);
		// Owners that already throw get no fix, and neither do other owner kinds. The element
		// itself is returned, not the declaration, so invoke can still surround it with try.
		if (owner != null && !owner.isThrowing()) {
			if (owner instanceof SwiftFunctionDeclaration || owner instanceof SwiftInitializerDeclaration) {
				return element;
			}
		}
		return null;
	}

	@Override
	protected void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement target)
			throws IncorrectOperationException {
		SwiftCallableDeclaration<?> callableDecl = PsiTreeUtil.getParentOfType(target, SwiftCallableDeclaration.class);
		// If no enclosing declaration or no parameter clause is found, invoke returns and leaves
		// the file unchanged.
		if (callableDecl == null) {
			return;
		}

		SwiftParameterClause parameterList = callableDecl.getParameterClause();
		if (parameterList == null) {
			return;
		}

		// The throws clause is placed after the parameter clause, following async when present.
		PsiElement anchor = parameterList;
		PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(parameterList);
		// Only the first sibling after the parameter clause is checked, skipping whitespace and
		// comments. When that sibling is async, throws follows it, which keeps Swift's required
		// "async throws" order.
		if (next != null && "async".equals(next.getText())) {
			anchor = next;
		}
		callableDecl.addAfter(
				SwiftPsiElementFactory.getInstance(target).createThrowsClause(SwiftCallableSymbol.ThrowKind.THROWS),
				anchor);

		// The try operator is added only after the declaration has been edited.
		if (myAddTry) {
			surroundWithTryOperator(target, editor);
		}
	}
}
