/*
 * PSI node for one availability argument, whose children may include a string, a platform name and
 * a platform version. Swift visitors go to visitAvailabilityArgument. Each getter returns the
 * first direct child of its type or null, so callers must check which parts are present.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftPlatformName;
import com.jetbrains.swift.psi.SwiftPlatformVersion;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAvailabilityArgumentGenImpl extends SwiftPsiElementImpl implements SwiftAvailabilityArgument
{
	public SwiftAvailabilityArgumentGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor visitor)
	{
		visitor.visitAvailabilityArgument(this);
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
	@Nullable
	public SwiftString getString()
	{
		// Null when no string child exists; only the first string child is returned.
		return findChildByClass(SwiftString.class);
	}

	@Override
	@Nullable
	public SwiftPlatformName getPlatformName()
	{
		// Null when no platform-name child exists.
		return findChildByClass(SwiftPlatformName.class);
	}

	@Override
	@Nullable
	public SwiftPlatformVersion getVersion()
	{
		// Null when no platform-version child exists, for example when a string fills the
		// argument.
		return findChildByClass(SwiftPlatformVersion.class);
	}
}
