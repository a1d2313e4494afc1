/*
 * PSI node for an attribute with an initializer: a required custom-attribute child and an optional
 * parenthesized argument list. Swift visitors go to visitAttributeInitializer. Instead of
 * searching this node's children for a generic argument clause, it asks the custom attribute.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributeInitializer;
import com.jetbrains.swift.psi.SwiftCustomAttribute;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAttributeInitializerGenImpl extends SwiftAttributeInitializerImpl implements SwiftAttributeInitializer
{
	public SwiftAttributeInitializerGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor visitor)
	{
		visitor.visitAttributeInitializer(this);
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
	public SwiftCustomAttribute getAttribute()
	{
		// Declared not-null, and getGenericArgumentClause below calls a method on this result
		// without checking it for null.
		return findNotNullChildByClass(SwiftCustomAttribute.class);
	}

	@Override
	@Nullable
	public SwiftParenthesizedArgumentList getArgumentList()
	{
		// Null when there is no parenthesized argument-list child among the direct children.
		return findChildByClass(SwiftParenthesizedArgumentList.class);
	}

	/**
	 * The generic arguments are written on the attribute's type name, so they are the custom attribute's.
	 */
	@Override
	@Nullable
	public SwiftGenericArgumentClause getGenericArgumentClause()
	{
		return getAttribute().getGenericArgumentClause();
	}
}
