/*
 * Offers to add a catch clause for an error thrown by a Swift throw statement at the caret, when
 * that throw sits inside a do-catch that does not yet catch it explicitly. findTargetElement walks
 * up from the element to the enclosing throw statement and then to its nearest containing do-catch
 * or control-flow construct. It builds the catch pattern text and pairs it with that do-catch, and
 * invoke hands the pair to insertCatch. An enum error thrown as a named case yields a case pattern
 * such as Type.case, and other values yield an "is Type" pattern.
 */
package com.jetbrains.swift.codeinsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftCatchSetUtils;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftErrorHandlingKindUtils;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.ErrorHandlingAction;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddCatchClauseIntention extends ErrorHandlingAction<Pair<SwiftDoCatchStatement, String>> {

  public AddCatchClauseIntention() {
    super("intention.add.catch.clause");
  }

  @Override
  protected void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull Pair<SwiftDoCatchStatement, String> info)
    throws IncorrectOperationException {

    insertCatch(info.first, info.second, true);
  }

  @Override
  protected @Nullable Pair<SwiftDoCatchStatement, String>
  findTargetElement(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiElement element) {
    // Only Swift PSI is handled, so an element of any other language yields no target.
    if (element.getLanguage() != SwiftLanguage.INSTANCE) return null;

    SwiftThrowStatement throwStatement = PsiTreeUtil.getParentOfType(element, SwiftThrowStatement.class);
    if (throwStatement == null) return null;

    // A pattern is built only when the nearest result is a do-catch; any other construct, or null,
    // means no target is offered.
    PsiElement doCatchOrControlFlow = SwiftErrorHandlingKindUtils.findContainingDoCatchOrControlFlow(throwStatement);
    if (doCatchOrControlFlow instanceof SwiftDoCatchStatement doCatchStatement) {
      String catchPattern = getCatchPattern(doCatchStatement, throwStatement);
      if (catchPattern == null) return null;

      return Pair.create(doCatchStatement, catchPattern);
    }

    return null;
  }

  @NlsSafe @Nullable
  private static String getCatchPattern(@NotNull SwiftDoCatchStatement doCatchStatement, @NotNull SwiftThrowStatement throwStatement) {
    // A throw with no expression has nothing to type, so there is no pattern.
    SwiftExpression expression = throwStatement.getExpression();
    if (expression == null) return null;
    SwiftType type = expression.getType();
    String typeText = type.getPresentableText();
    SwiftSymbolResult<? extends SwiftTypeSymbol> result = SwiftTypeUtil.resolveSymbolResult(type).asSymbolResult();
    // A type that does not resolve to a type symbol gets no pattern at all, not even the "is"
    // form.
    if (result == null) return null;
    if (result.getSymbol().getDeclarationKind() == SwiftDeclarationKind.enumDeclaration) {
      // For a case with associated values, such as throw E.bad(1), the callee E.bad is what
      // resolves to the case.
      if (expression instanceof SwiftCallExpression) {
        expression = ((SwiftCallExpression)expression).getInvokedExpression();
      }
      if (expression instanceof SwiftReferenceExpression) {
        SwiftSymbol caseSymbol = ((SwiftReferenceElement)expression).resolveToSymbol();
        if (caseSymbol instanceof SwiftEnumCaseSymbol) {
          String caseName = caseSymbol.getName();
          // If this exact case, or the whole error type, is already caught, there is nothing to
          // add.
          if (SwiftCatchSetUtils.catchesEnumCaseExplicitly(doCatchStatement, result, caseName) ||
              SwiftCatchSetUtils.catchesErrorTypeExplicitly(doCatchStatement, type)) {
            return null;
          }
          // For example, type text E and case name bad give the pattern E.bad.
          return typeText + "." + caseName;
        }
      }
    }

    // This is the fallback for non-enum types and for enum values not written as a direct case
    // reference. For example, type text MyError gives "is MyError" unless that type is already
    // caught.
    return SwiftCatchSetUtils.catchesErrorTypeExplicitly(doCatchStatement, type) ? null : "is " + typeText;
  }
}
