/*
 * PSI node for one Swift attribute. A SwiftVisitor is sent to visitAttribute, and any other
 * visitor gets the inherited handling. The generic argument clause is looked up among the direct
 * children and is null when absent.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttribute;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAttributeGenImpl extends SwiftBuiltInAttributeImpl implements SwiftAttribute
{
	public SwiftAttributeGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor visitor)
	{
		visitor.visitAttribute(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		// Check the type first: only a SwiftVisitor has visitAttribute, so the cast below cannot
		// fail.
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
	@Nullable
	public SwiftGenericArgumentClause getGenericArgumentClause()
	{
		return findChildByClass(SwiftGenericArgumentClause.class);
	}
}
