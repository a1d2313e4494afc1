/*
 * Rewrites one usage of a changed callable that was found through a reference. processUsage first
 * picks the element to rewrite: a declarator, a constructor field initializer, or the enclosing
 * call or C++ new expression. It then rebuilds or edits that call when parameters change, or else
 * renames the reference when the name changes. Last, it reformats the call's range when the call
 * was edited in place or renamed.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCUsageInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.psi.OCCallExpression;
import com.jetbrains.cidr.lang.psi.OCConstructorFieldInitializer;
import com.jetbrains.cidr.lang.psi.OCCppNewExpression;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.quickfixes.OCImportSymbolFix;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeSignatureUsageProcessor;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;

import org.jetbrains.annotations.NotNull;

public class OCFunctionUsage extends OCUsageInfo<OCElement> {
  public OCFunctionUsage(@NotNull final PsiReference reference) {
    super(reference);
  }

  @Override
  public boolean processUsage(final OCChangeInfo changeInfo, final OCElement element, final Project project) {
    OCElement callExpr = null;
    // Declarators and constructor field initializers are the target themselves, and a reference
    // directly inside an initializer uses that initializer.
    if (element instanceof OCDeclarator || element instanceof OCConstructorFieldInitializer) {
      callExpr = element;
    } else if (element.getParent() instanceof OCConstructorFieldInitializer) {
      callExpr = (OCElement)element.getParent();
    } else {
      // This may be null, for example for a reference that is not inside any call.
      callExpr = PsiTreeUtil.getParentOfType(element, OCCallExpression.class, OCCppNewExpression.class);
    }
    boolean reformat = false;
    // With no call found, a parameter change is not applied here, and control falls through to the
    // rename branch.
    if (callExpr != null && changeInfo.isParameterSetOrOrderChanged()) {
      if (changeInfo.willBeBlock() || changeInfo.willBeMethod()) {
        // For block or method targets, callExpr must be a call expression, not a declarator or
        // initializer.
        assert callExpr instanceof OCCallExpression;
        // A new call in the target form is built from the old arguments, swapped in for the old
        // call, and its symbols get imports. No reformat follows.
        OCElement replacement = OCChangeSignatureUsageProcessor.generateCall(null, ((OCCallExpression) callExpr).getArguments(), changeInfo);
        replacement = OCChangeUtil.replaceHandlingMacros(callExpr, replacement);
        OCImportSymbolFix.fixAllSymbolsRecursively(replacement);
      } else {
        // The existing call is edited in place, so its range is reformatted afterwards.
        OCChangeSignatureUsageProcessor.changeConstructorOrMethodCall(callExpr, changeInfo);
        reformat = true;
      }
    }
    else if (changeInfo.isNameChanged()) {
      // Elements of other kinds are not renamed, yet a reformat is still requested.
      if (element instanceof OCReferenceElement) {
        ((OCReferenceElement)element).setName(changeInfo.getNewName());
      } else if (element instanceof OCQualifiedExpression) {
        ((OCQualifiedExpression)element).setName(changeInfo.getNewName());
      }
      reformat = true;
    }

    // A rename with no enclosing call skips reformatting.
    if (callExpr != null && reformat) {
      // The range is taken from getRangeWithMacros rather than the plain text range.
      final TextRange rangeWithMacros = callExpr.getRangeWithMacros();
      CodeStyleManager.getInstance(project)
        .reformatRange(callExpr.getContainingFile(), rangeWithMacros.getStartOffset(), rangeWithMacros.getEndOffset(), true);
    }
    // Reports success even when nothing was changed.
    return true;
  }
}
