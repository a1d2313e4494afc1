/*
 * Presents a Swift parameter node as a PSI element, building on SwiftParameterImpl. A SwiftVisitor
 * is sent to visitParameter, and other visitors get the superclass behaviour. It exposes optional
 * children: attributes, ellipsis, initializer and type annotation. A null visitor is reported
 * through reportNull, which always throws IllegalArgumentException.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftEllipsis;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftParameterImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftParameterGenImpl extends SwiftParameterImpl implements SwiftParameter
{
	public SwiftParameterGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public void accept(@NotNull SwiftVisitor swiftVisitor)
	{
		if(swiftVisitor == null) reportNull(1);
		swiftVisitor.visitParameter(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor == null) reportNull(2);
		// The type test picks the parameter-specific callback, and without it a SwiftVisitor would
		// get only the generic traversal.
		if(visitor instanceof SwiftVisitor)
		{
			accept((SwiftVisitor) visitor);
		}
		else
		{
			super.accept(visitor);
		}
	}

	@Nullable
	@Override
	public SwiftAttributes getAttributes()
	{
		// Each of these getters returns the first child of the requested class, or null when the
		// parameter has none, for example no attributes.
		return findChildByClass(SwiftAttributes.class);
	}

	@Nullable
	public SwiftEllipsis getEllipsis()
	{
		// The ellipsis marks a variadic parameter and is null on ordinary ones.
		return findChildByClass(SwiftEllipsis.class);
	}

	@Nullable
	@Override
	public SwiftInitializer getInitializer()
	{
		return findChildByClass(SwiftInitializer.class);
	}

	@Nullable
	@Override
	public SwiftTypeAnnotation getTypeAnnotation()
	{
		return findChildByClass(SwiftTypeAnnotation.class);
	}

	/**
	 * Every code here concerns an argument, so the array always has three slots.
	 */
	private static void reportNull(int i)
	{
		Object[] objArr = new Object[3];
		switch(i)
		{
		case 1:
		case 2:
			objArr[0] = "visitor";
			break;
		default:
			objArr[0] = "node";
			break;
		}
		objArr[1] = "com/jetbrains/swift/psi/impl/SwiftParameterGenImpl";
		switch(i)
		{
		case 1:
		case 2:
			objArr[2] = "accept";
			break;
		default:
			objArr[2] = "<init>";
			break;
		}
		// For i=2 the message reads "Argument for @NotNull parameter 'visitor' of
		// com/jetbrains/swift/psi/impl/SwiftParameterGenImpl.accept must not be null".
		throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", objArr));
	}
}
