/*
 * PSI node whose children are availability arguments. Swift visitors go to
 * visitAvailabilityArgumentClause. It extends SwiftPsiElementImpl directly, so other visitors fall
 * back to that class's accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftAvailabilityArgumentClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftAvailabilityArgumentClauseGenImpl extends SwiftPsiElementImpl implements SwiftAvailabilityArgumentClause
{
	public SwiftAvailabilityArgumentClauseGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor visitor)
	{
		visitor.visitAvailabilityArgumentClause(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof SwiftVisitor)
		{
			accept((SwiftVisitor) visitor);
		}
		else
		{
			super.accept(visitor);
		}
	}

	@Override
	@NotNull
	public List<SwiftAvailabilityArgument> getAvailabilityArgumentList()
	{
		// Direct children in source order; an empty list when there are none.
		return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftAvailabilityArgument.class);
	}
}
