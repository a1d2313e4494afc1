/*
 * PSI node for an attribute qualifier that only adds visitor dispatch. Swift visitors go to
 * visitAttributeQualifier, and any other PsiElementVisitor goes to the superclass's accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributeQualifier;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftAttributeQualifierGenImpl extends SwiftAttributeQualifierImpl implements SwiftAttributeQualifier
{
	public SwiftAttributeQualifierGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor visitor)
	{
		visitor.visitAttributeQualifier(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		// The instanceof check comes first so that the cast cannot fail.
		if(visitor instanceof SwiftVisitor)
		{
			accept((SwiftVisitor) visitor);
		}
		else
		{
			super.accept(visitor);
		}
	}
}
