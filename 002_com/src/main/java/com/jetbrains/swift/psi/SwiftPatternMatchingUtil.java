/*
 * Static helpers that decide whether a do-catch statement has a catch clause matching a thrown
 * error, either by type or by a named enum case. Each scans the catch clauses in order, returns
 * true at the first match and false when none match, including when there are no clauses.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftPatternMatchingUtil
{
	/**
	 * Only is and as patterns contribute a type. Any other pattern kind, or a null pattern, leaves
	 * the type element null, and that clause is skipped.
	 */
	public static boolean checkPattern(@NotNull SwiftDoCatchStatement doCatchStatement, @NotNull SwiftType type)
	{
		for(SwiftCatchClause catchClause : doCatchStatement.getCatchClauseList())
		{
			final SwiftPattern pattern = catchClause.getPattern();
			SwiftTypeElement typeElement = null;
			if(pattern instanceof SwiftIsPattern)
			{
				typeElement = ((SwiftIsPattern) pattern).getTypeElement();
			}
			else if(pattern instanceof SwiftAsPattern)
			{
				typeElement = ((SwiftAsPattern) pattern).getTypeElement();
			}
			// Asks whether the clause's type is assignable from the given type, resolved in the
			// context of the do-catch statement.
			if(typeElement != null && typeElement.getType().isAssignableFrom(type, doCatchStatement))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A case can come from an enum case pattern or from an expression pattern that is a plain
	 * reference expression. Anything that does not resolve to an enum case symbol is skipped.
	 */
	public static boolean checkPattern(@NotNull SwiftDoCatchStatement doCatchStatement, @NotNull SwiftTypeSymbol enumSymbol, @NotNull String caseName)
	{
		for(SwiftCatchClause catchClause : doCatchStatement.getCatchClauseList())
		{
			final SwiftPattern pattern = catchClause.getPattern();
			SwiftEnumCaseSymbol catchCaseSymbol = null;
			if(pattern instanceof SwiftEnumCasePattern)
			{
				// An enum case pattern that does not resolve to a SwiftEnumCaseSymbol never matches.
				final SwiftSymbol resolvedSymbol = ((SwiftEnumCasePattern) pattern).getReferenceElement().resolveToSymbol();
				if(resolvedSymbol instanceof SwiftEnumCaseSymbol)
				{
					catchCaseSymbol = (SwiftEnumCaseSymbol) resolvedSymbol;
				}
			}
			else if(pattern instanceof SwiftExpressionPattern)
			{
				final SwiftExpression expression = ((SwiftExpressionPattern) pattern).getExpression();
				if(expression instanceof SwiftReferenceExpression)
				{
					final SwiftSymbol caseSymbol = ((SwiftReferenceExpression) expression).resolveToSymbol();
					if(caseSymbol instanceof SwiftEnumCaseSymbol)
					{
						catchCaseSymbol = (SwiftEnumCaseSymbol) caseSymbol;
					}
				}
			}
			// The name must match exactly, and the case's containing type must be the given enum
			// or an inheritor of it. A same-named case on an unrelated type, or on one with no
			// containing type, does not match.
			if(catchCaseSymbol != null && caseName.equals(catchCaseSymbol.getName()))
			{
				final SwiftTypeSymbol containingClass = catchCaseSymbol.getContainingTypeSymbol();
				if(containingClass != null && SwiftTypeUtil.checkInheritorOrSelf(containingClass, enumSymbol, doCatchStatement))
				{
					return true;
				}
			}
		}
		return false;
	}
}
