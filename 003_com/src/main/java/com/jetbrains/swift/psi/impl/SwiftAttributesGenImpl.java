/*
 * PSI node that groups attribute children and declaration-specifier children. It sends Swift
 * visitors to visitAttributes and returns each kind of child as a list. SwiftAttributesImpl builds
 * its cached specifier set and its specifier edits on these lists.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAttribute;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftAttributesGenImpl extends SwiftAttributesImpl implements SwiftAttributes
{
	public SwiftAttributesGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor visitor)
	{
		visitor.visitAttributes(this);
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
	public List<SwiftAttribute> getAttributeList()
	{
		// Direct children only, in source order; an empty list, not null, when there are none.
		return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftAttribute.class);
	}

	@Override
	@NotNull
	public List<SwiftDeclarationSpecifier> getDeclarationSpecifierList()
	{
		// Read fresh on every call; the superclass caches the enum set derived from this list.
		return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftDeclarationSpecifier.class);
	}
}
