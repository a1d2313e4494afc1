/*
 * Tells the IDE's target-element lookup (navigation, find usages and similar) how to pick the
 * Swift element at or behind the caret. Operator tokens map to the operator or function
 * declaration that holds them, and call arguments are refused as targets.
 * adjustReferenceOrReferencedElement first finds the element at the caret through
 * SwiftTargetElementUtil and handles two cases. With no reference, it resolves through the parent:
 * an argument list, an operator sign, an argument label, or a `_` wildcard parameter. With a
 * reference, a non-explicit initializer call is sent to its type's definition.
 * isAcceptableNamedParent keeps parameters, arguments and unnamed tuple items from being taken as
 * named declarations, and every other case falls back to the superclass.
 */
package com.jetbrains.swift.codeinsight;

import com.intellij.codeInsight.TargetElementEvaluatorEx;
import com.intellij.codeInsight.TargetElementEvaluatorEx2;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.lang.SwiftTargetElementUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftWildcardPattern;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTargetElementEvaluator extends TargetElementEvaluatorEx2 implements TargetElementEvaluatorEx {

  public SwiftTargetElementEvaluator() {
  }

  @Nullable
  @Override
  public PsiElement getNamedElement(@NotNull final PsiElement element) {
    // maybe it is an operator?
    if (SwiftTokenTypes.OPERATORS.contains(element.getNode().getElementType())) {
      // The operator token is expected two levels below its declaration; if the grandparent is
      // neither kind of declaration, the superclass decides.
      final PsiElement operator = element.getParent().getParent();
      if (operator instanceof SwiftOperatorDeclaration|| operator instanceof SwiftFunctionDeclaration) return operator;
    }


    return super.getNamedElement(element);
  }

  @Nullable
  @Override
  public PsiElement getElementByReference(@NotNull final PsiReference ref, int flags) {
    // Only when the flag bit with value 2 is set, and only for an operator sign whose direct
    // parent is a function declaration; every other case returns null without asking the
    // superclass.
    if ((flags & 2) != 0) {
      if (ref instanceof SwiftOperatorSign) {
        final PsiElement operatorFunc = ((SwiftOperatorSign)ref).getParent();
        if (operatorFunc instanceof SwiftFunctionDeclaration) return operatorFunc;
      }
    }
    return null;
  }

  @Nullable
  @Override
  public PsiElement adjustTargetElement(Editor editor, int offset, int flags, @NotNull final PsiElement targetElement) {
    // Null is returned for any argument that isCallArgument accepts, so such an argument is never
    // handed back as the target.
    if (isCallArgument(targetElement)) return null;
    return targetElement;
  }

  private static boolean isCallArgument(@NotNull final PsiElement targetElement) {
    // An argument whose grandparent is a parenthesized expression does not count, so a value in
    // plain parentheses can still be a target.
    return targetElement instanceof SwiftArgument && !(targetElement.getParent().getParent() instanceof SwiftParenthesizedExpression);
  }

  private static boolean isUnnamedArgument(@NotNull final PsiElement parent) {
    return parent instanceof SwiftArgument && !((SwiftArgument)parent).isNamed();
  }

  private static boolean isUnnamedTupleTypeItem(@NotNull final PsiElement declaration) {
    return declaration instanceof SwiftTupleTypeItem && ((SwiftTupleTypeItem)declaration).getNameIdentifier() == null;
  }

  private static boolean isReferencingTupleExpressionItem(@NotNull final PsiElement declaration) {
    if (!(declaration instanceof SwiftArgument)) return false;
    // True only when the argument has a label and that label resolves to a symbol; an unlabeled
    // argument or an unresolved label gives false.
    SwiftArgumentName label = ((SwiftArgument)declaration).getNameIdentifier_2();
    if (label == null) return false;
    return label.resolveToSymbol() != null;
  }

  @Nullable
  @Override
  public PsiElement adjustReferenceOrReferencedElement(@NotNull PsiFile file,
                                                       @NotNull Editor editor,
                                                       int offset,
                                                       int flags,
                                                       @Nullable PsiElement refElement) {
    PsiElement targetElement = SwiftTargetElementUtil.findTargetElement(editor, file, offset);
    // With nothing found at the caret, this evaluator has no opinion and the superclass decides.
    if (targetElement == null) return super.adjustReferenceOrReferencedElement(file, editor, offset, flags, refElement);
    // No reference at the caret, so the target is taken from what the token's parent resolves to.
    if (refElement == null) {
      PsiElement parent = targetElement.getParent();
      // A token sitting directly in a call's argument list, such as a parenthesis or comma,
      // resolves to whatever the whole call resolves to.
      if (parent instanceof SwiftArgumentList && parent.getParent() instanceof SwiftCall)
        return ((SwiftCall)parent.getParent()).resolve();
      if (parent instanceof SwiftOperatorSign) {
        return ((SwiftOperatorSign)parent).resolve();
      }
      if (parent instanceof SwiftArgumentName) {
        return ((SwiftArgumentName)parent).resolve();
      }
      // A `_` identifier inside a wildcard pattern whose parent is a parameter returns that
      // parameter itself, since there is nothing to resolve. A `_` anywhere else falls through to
      // the superclass.
      if (targetElement.getNode().getElementType() == SwiftParserTypes.IDENTIFIER &&
          targetElement.getText().equals("_") &&
          parent instanceof SwiftWildcardPattern) {
        PsiElement grandparent = parent.getParent();
        if (grandparent instanceof SwiftParameter) {
          return grandparent;
        }
      }
    }
    else if (editor.getCaretModel().getOffset() < targetElement.getTextRange().getEndOffset()) {
      PsiElement parent = targetElement.getParent();
      if (parent instanceof SwiftReferenceExpression && parent.getParent() instanceof SwiftCallExpression) {
        // A call that is an explicit init call keeps the default target, so only the implicit form
        // is redirected below.
        if (SwiftPsiUtil.isExplicitInitCall(parent)) return super.adjustReferenceOrReferencedElement(file, editor, offset, flags, refElement);
        // If the callee resolves to an initializer, the substitutor's self type is used. For
        // example, `Foo()` then goes to the definition of type Foo rather than its init. If self
        // is null, the superclass decides.
        SwiftResolveResult<?> resolveResult = ((SwiftReferenceExpression)targetElement.getParent()).advancedResolve();
        if (resolveResult.getSymbol() instanceof SwiftInitializerSymbol) {
          SwiftTypeSymbol self = resolveResult.getSubstitutor().getSelf();
          if (self != null) {
            return self.locateDefinition(file.getProject());
          }
        }
      }
    }
    return super.adjustReferenceOrReferencedElement(file, editor, offset, flags, refElement);
  }

  @Override
  public boolean isIdentifierPart(@NotNull PsiFile file, @NotNull CharSequence text, int offset) {
    // The text argument is ignored; only the file and offset are passed on.
    return SwiftTargetElementUtil.isIdentifierPart(file, offset);
  }

  @Override
  public boolean isAcceptableNamedParent(@NotNull PsiElement parent) {
    // Every condition must hold: the superclass must accept the parent, and it must not be a
    // parameter, a call argument, an unnamed argument, an unnamed tuple type item or a labeled
    // argument whose label resolves.
    return super.isAcceptableNamedParent(parent) &&
           !(parent instanceof SwiftParameter) &&
           !isCallArgument(parent) &&
           !isUnnamedArgument(parent) &&
           !isUnnamedTupleTypeItem(parent) &&
           !isReferencingTupleExpressionItem(parent);
  }
}
