/*
 * Quick fix that adds a "*" argument to a Swift availability argument clause that lacks one.
 * findTargetElement offers the fix only when the caret element's direct parent is such a clause,
 * the clause has no parse error elements, and none of its arguments is already "*". invoke then
 * inserts a comma, a space and the new argument in front of the clause's last child.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftAvailabilityArgumentClause;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddAsteriskAction extends SwiftIntentionAction<SwiftAvailabilityArgumentClause> {

	public AddAsteriskAction() {
		super("syntax.error.missing.asterisk.fix");
	}

	@Nullable
	@Override
	protected SwiftAvailabilityArgumentClause findTargetElement(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiElement element) {
		PsiElement parent = element.getParent();
		// Only the immediate parent is checked, so the fix appears just when the caret element
		// sits directly inside the clause.
		if (parent instanceof SwiftAvailabilityArgumentClause && !PsiTreeUtil.hasErrorElements(parent)) {
			SwiftAvailabilityArgumentClause availabilityClause = (SwiftAvailabilityArgumentClause) parent;
			for (SwiftAvailabilityArgument argument : availabilityClause.getAvailabilityArgumentList()) {
				// textMatches compares an argument's whole text, so a clause such as "(iOS 13, *)"
				// already has the argument and gets no fix.
				if (argument.textMatches("*")) {
					return null;
				}
			}
			return availabilityClause;
		}
		return null;
	}

	@Override
	protected void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull SwiftAvailabilityArgumentClause target)
			throws IncorrectOperationException {
		// The new argument goes after all existing arguments, before the closing parenthesis and after a comma.
		PsiElement rParen = target.getLastChild();
		target.getNode().addLeaf(SwiftParserTypes.COMMA, ",", rParen.getNode());
		// Each leaf is added before rParen, so the leaves keep their insertion order, and the
		// argument added next lands after them: "(iOS 13)" becomes "(iOS 13, *)".
		target.getNode().addLeaf(TokenType.WHITE_SPACE, " ", rParen.getNode());
		target.addBefore(SwiftPsiElementFactory.getInstance(target).createAvailabilityArgument("*"), rParen);
	}
}
