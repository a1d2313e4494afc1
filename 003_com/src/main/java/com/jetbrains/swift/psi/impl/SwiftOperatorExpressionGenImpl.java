/*
 * Wraps a Swift operator expression node from the syntax tree as a PSI element. When a visitor is
 * a SwiftVisitor it is sent to visitOperatorExpression; any other visitor goes to the superclass.
 * Child lookups return the operator sign and the operand expressions. Null arguments and null
 * results are checked and passed to reportNull, which builds a message and throws.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOperatorExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftOperatorExpressionGenImpl extends SwiftExpressionGenImpl implements SwiftOperatorExpression
{
	public SwiftOperatorExpressionGenImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Override
	public void accept(@NotNull SwiftVisitor swiftVisitor)
	{
		if(swiftVisitor == null) reportNull(1);
		swiftVisitor.visitOperatorExpression(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor == null) reportNull(2);
		// A SwiftVisitor gets the operator-specific callback, while any other visitor falls back
		// to the generic handling in the superclass.
		if(visitor instanceof SwiftVisitor)
		{
			accept((SwiftVisitor) visitor);
		}
		else
		{
			super.accept(visitor);
		}
	}

	@NotNull
	@Override
	public SwiftOperatorSign getOperatorSign()
	{
		// The sign child is required here, and a null result still reaches reportNull(3), which
		// throws IllegalStateException.
		SwiftOperatorSign result = findNotNullChildByClass(SwiftOperatorSign.class);
		if(result == null) reportNull(3);
		return result;
	}

	@NotNull
	@Override
	public List<SwiftExpression> getOperands()
	{
		// The operands are the direct children that are SwiftExpression instances, in tree order,
		// so "a + b" yields [a, b].
		List childrenOfTypeAsList = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftExpression.class);
		if(childrenOfTypeAsList == null) reportNull(4);
		return childrenOfTypeAsList;
	}

	/**
	 * Codes 1 and 2 mean a null visitor passed to accept, and codes 3 and 4 mean a null result
	 * from getOperatorSign or getOperands. Any other code is reported as a null constructor node.
	 */
	private static void reportNull(int i)
	{
		// @formatter:off
		String format;
		switch(i)
		{
		case 3:
		case 4:
			format = "@NotNull method %s.%s must not return null";
			break;
		default:
			format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
			break;
		}
		Object[] objArr;
		switch(i)
		{
		case 3:
		case 4:
			// Messages about return values have only two placeholders, class and method, so they
			// need one slot fewer than messages about arguments.
			objArr = new Object[2];
			break;
		default:
			objArr = new Object[3];
			break;
		}
		switch(i)
		{
		case 1:
		case 2:
			objArr[0] = "visitor";
			break;
		case 3:
		case 4:
			objArr[0] = "com/jetbrains/swift/psi/impl/SwiftOperatorExpressionGenImpl";
			break;
		default:
			objArr[0] = "node";
			break;
		}
		switch(i)
		{
		case 3:
			objArr[1] = "getOperatorSign";
			break;
		case 4:
			objArr[1] = "getOperands";
			break;
		default:
			objArr[1] = "com/jetbrains/swift/psi/impl/SwiftOperatorExpressionGenImpl";
			break;
		}
		switch(i)
		{
		case 1:
		case 2:
			objArr[2] = "accept";
			break;
		case 3:
		case 4:
			break;
		default:
			objArr[2] = "<init>";
			break;
		}
		// For i=3 this gives "@NotNull method
		// com/jetbrains/swift/psi/impl/SwiftOperatorExpressionGenImpl.getOperatorSign must not
		// return null".
		format = String.format(format, objArr);
		RuntimeException obj;
		switch(i)
		{
		case 3:
		case 4:
			obj = new IllegalStateException(format);
			break;
		default:
			obj = new IllegalArgumentException(format);
			break;
		}
		// @formatter:on
		throw obj;
	}
}
