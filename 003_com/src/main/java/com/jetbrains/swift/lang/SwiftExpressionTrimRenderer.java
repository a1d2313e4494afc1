/*
 * Builds a short one-line text of a Swift expression for display by walking its PSI tree with a
 * recursive visitor. Each visit method appends its fragment to one shared builder and then calls
 * accept on its children, so the output follows the order of those calls. An expression kind
 * without its own override is copied verbatim from source. Type elements are printed from their
 * resolved type's presentable text, not their source text. Closure bodies are replaced by "...".
 * render runs a fresh visitor over an element, then cuts the text at the first line break or 100
 * characters.
 */
package com.jetbrains.swift.lang;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement;
import com.jetbrains.swift.psi.SwiftAwaitExpression;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Renders available subset of expressions to visualize their content to user.
 */
public class SwiftExpressionTrimRenderer extends SwiftRecursiveVisitor {
  /**
   * Accumulates output across every visit call and is never cleared, so each instance serves a
   * single render.
   */
  @NlsSafe
  private final StringBuilder myBuilder = new StringBuilder();

  @Override
  public void visitExpression(@NotNull SwiftExpression expression) {
    // Fallback for unhandled expression kinds; raw source text can span lines, which trim later
    // cuts at the first break.
    myBuilder.append(expression.getText());
  }

  @Override
  public void visitParenthesizedExpression(@NotNull SwiftParenthesizedExpression expression) {
    // The contents are rendered as an argument list, so labelled tuple elements keep their labels,
    // e.g. "(x: 1, 2)".
    myBuilder.append("(");
    SwiftArgumentList list = expression.getArgumentList();
    list.accept(this);
    myBuilder.append(")");
  }

  @Override
  public void visitBinaryOperator(@NotNull SwiftBinaryOperator operator) {
    myBuilder.append(operator.getText());
  }

  @Override
  public void visitComplexOperatorExpression(@NotNull SwiftComplexOperatorExpression expression) {
    // Walks the raw children to keep operands and operators in source order, skipping comments and
    // whitespace; each operator gets one space on each side, so "a+b" renders as "a + b".
    for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof SwiftBinaryOperator) {
        myBuilder.append(' ');
        child.accept(this);
        myBuilder.append(' ');
      }
      else if (!SwiftTokenTypes.COMMENTS_WHITESPACES.contains(PsiUtilCore.getElementType(child))) {
        child.accept(this);
      }
    }
  }

  @Override
  public void visitAwaitExpression(@NotNull SwiftAwaitExpression o) {
    myBuilder.append("await ");
    SwiftExpression expression = o.getExpression();
    if (expression != null) {
      expression.accept(this);
    }
  }

  @Override
  public void visitTryExpression(@NotNull SwiftTryExpression o) {
    SwiftTryOperator operator = o.getTryOperator();
    myBuilder.append("try");
    // With the first flag the keyword becomes "try!", and with the second it becomes "try?".
    if (operator.isDisabledErrorPropagation()) {
      myBuilder.append('!');
    }
    if (operator.isSuppressedWithNull()) {
      myBuilder.append('?');
    }
    myBuilder.append(" ");
    SwiftExpression expression = o.getExpression();
    if (expression != null) {
      expression.accept(this);
    }
  }

  @Override
  public void visitReferenceTypeElement(@NotNull SwiftReferenceTypeElement o) {
    // Uses the resolved type's presentable text, so the result may differ in spelling from the
    // source.
    SwiftType type = o.getType();
    myBuilder.append(type.getPresentableText());
  }

  @Override
  public void visitArgumentList(@NotNull SwiftArgumentList argumentList) {
    // Becomes true only after something has been written, so ", " goes before an argument only
    // when earlier output exists and this argument adds a name or an expression. An argument with
    // neither is silently skipped.
    boolean separator = false;

    for (SwiftArgument argument : argumentList.getArgumentList()) {
      if (separator && (argument.isNamed() || argument.getExpression() != null)) {
        myBuilder.append(", ");
      }

      String name = argument.getName();
      // An unnamed argument prints only its expression, with no label or colon: "(x: 1, 2)" keeps
      // "x: " only on the first argument.
      if (argument.isNamed()) {
        myBuilder.append(name);
        separator = true;
      }

      SwiftExpression expression = argument.getExpression();
      if (expression != null) {
        if (argument.isNamed()) {
          myBuilder.append(": ");
        }
        expression.accept(this);
        separator = true;
      }
    }
  }

  @Override
  public void visitArrayDictionaryExpression(@NotNull SwiftArrayDictionaryExpression expression) {
    myBuilder.append("[");
    if (expression.isDictionary()) {
      List<SwiftDictionaryItem> items = expression.getDictionaryItems();
      // An empty dictionary renders as "[:]", which keeps it distinct from an empty array "[]".
      if (items.isEmpty()) myBuilder.append(":");
      int size = items.size();
      for (int i = 0; i < size; i++) {
        SwiftDictionaryItem item = items.get(i);
        item.getKey().accept(this);
        myBuilder.append(": ");
        SwiftExpression value = item.getValue();
        // A missing value still leaves the key followed by ": ".
        if (value != null) {
          value.accept(this);
        }
        // Separators go only between items, giving "[a: 1, b: 2]".
        if (i < size - 1) myBuilder.append(", ");
      }
    }
    else {
      List<SwiftExpression> items = expression.getArrayItems();
      int size = items.size();
      for (int i = 0; i < size; i++) {
        SwiftExpression item = items.get(i);
        item.accept(this);
        if (i < size - 1) myBuilder.append(", ");
      }
    }
    myBuilder.append("]");
  }

  @Override
  public void visitArrayDictionaryTypeElement(@NotNull SwiftArrayDictionaryTypeElement o) {
    myBuilder.append(o.getType().getPresentableText());
  }

  @Override
  public void visitSubscriptExpression(@NotNull SwiftSubscriptExpression expression) {
    // Base first, then its arguments in brackets, e.g. "a[i]" or "m[key: k]".
    expression.getInvokedExpression().accept(this);
    myBuilder.append("[");
    expression.getArgumentList().accept(this);
    myBuilder.append("]");
  }

  @Override
  public void visitReferenceExpression(@NotNull SwiftReferenceExpression expression) {
    SwiftExpression qualifier = expression.getQualifier();
    if (qualifier != null) {
      // The qualifier recursion produces a dotted chain such as "a.b.c"; any generic arguments
      // follow the last name, e.g. "Array<Int>".
      qualifier.accept(this);
      myBuilder.append(".");
    }
    myBuilder.append(expression.getName());

    SwiftGenericArgumentClause clause = expression.getGenericArgumentClause();
    if (clause != null) {
      clause.accept(this);
    }
  }

  @Override
  public void visitOptionalTypeElement(@NotNull SwiftOptionalTypeElement element) {
    myBuilder.append(element.getType().getPresentableText());
  }

  @Override
  public void visitImplicitlyUnwrappedOptionalTypeElement(@NotNull SwiftImplicitlyUnwrappedOptionalTypeElement element) {
    myBuilder.append(element.getType().getPresentableText());
  }

  @Override
  public void visitGenericArgumentClause(@NotNull SwiftGenericArgumentClause clause) {
    myBuilder.append("<");
    // Generic arguments are printed from their types' presentable texts, joined by ", ".
    myBuilder.append(StringUtil.join(clause.getTypes(), SwiftType::getPresentableText, ", "));
    myBuilder.append(">");
  }

  @Override
  public void visitForcedValueExpression(@NotNull SwiftForcedValueExpression expression) {
    expression.getExpression().accept(this);
    myBuilder.append("!");
  }

  @Override
  public void visitOptionalChainingExpression(@NotNull SwiftOptionalChainingExpression expression) {
    expression.getExpression().accept(this);
    myBuilder.append("?");
  }

  @Override
  public void visitCallExpression(@NotNull SwiftCallExpression expression) {
    // The parentheses are always emitted, so a call with no argument list renders as "f()".
    SwiftExpression call = expression.getInvokedExpression();
    call.accept(this);
    myBuilder.append("(");
    SwiftArgumentList argumentList = expression.getArgumentList();
    if (argumentList != null) {
      argumentList.accept(this);
    }
    myBuilder.append(")");
  }

  @Override
  public void visitClosureExpression(@NotNull SwiftClosureExpression expression) {
    // The closure body is never shown; only its signature is kept, e.g. "{ (x: Int) -> Int in ...
    // }", or "{ ... }" when there is no signature.
    myBuilder.append("{ ");
    SwiftClosureSignature signature = expression.getClosureSignature();
    if (signature != null) {
      SwiftParameterClause clause = signature.getClosureParameterClause();
      if (clause != null) {
        clause.accept(this);
      }
      SwiftInlinedClosureParameterClause params = signature.getInlinedClosureParameterClause();
      if (params != null) {
        myBuilder.append(params.getText().trim());
      }
      SwiftFunctionResult result = signature.getFunctionResult();
      if (result != null) {
        SwiftTypeElement typeElement = result.getTypeElement();
        if (typeElement == null) {
          // A result with no type element is dropped here so that it does not trigger " in "
          // below.
          result = null;
        } else {
          // The space before the arrow is added only when parameters were printed, so a bare
          // result gives "-> Int".
          if (clause != null || params != null) {
            myBuilder.append(" ");
          }
          myBuilder.append("-> ").append(typeElement.getType().getPresentableText());
        }
      }

      // " in " appears only when some part of the signature was actually written.
      if (clause != null || params != null || result != null) {
        myBuilder.append(" in ");
      }
    }

    myBuilder.append("... }");
  }

  @Override
  public void visitParameterClause(@NotNull SwiftParameterClause clause) {
    myBuilder.append("(");
    List<SwiftParameter> parameters = clause.getParameterList();
    int size = parameters.size();
    for (int i = 0; i < size; i++) {
      SwiftParameter parameter = parameters.get(i);
      SwiftPattern externalName = parameter.getExternalNameIdentifier();
      // The external label comes first, then the internal name if it is a different pattern
      // object, e.g. "label name: Int = 0". When one object serves as both, it is printed once.
      if (externalName != null) {
        myBuilder.append(externalName.getText().trim());
      }
      SwiftPattern internalName = parameter.getNameIdentifier_2();
      if (internalName != externalName && internalName != null) {
        if (externalName != null) myBuilder.append(" ");
        myBuilder.append(internalName.getText().trim());
      }

      SwiftTypeElement typeElement = null;
      SwiftTypeAnnotation annotation = parameter.getTypeAnnotation();
      if (annotation != null) {
        typeElement = annotation.getTypeElement();
      }
      if (typeElement != null) {
        myBuilder.append(": ");
        myBuilder.append(typeElement.getType().getPresentableText());
      }

      SwiftInitializer initializer = parameter.getInitializer();
      if (initializer != null) {
        myBuilder.append(" = ");
        // The default value is rendered through this visitor after " = ".
        initializer.accept(this);
      }

      if (i < size - 1) myBuilder.append(", ");
    }
    myBuilder.append(")");
  }

  @Override
  public String toString() {
    return myBuilder.toString();
  }

  @NlsSafe
  public static @NotNull String render(@NotNull PsiElement element) {
    // A fresh renderer is needed for each call because the builder only ever grows.
    SwiftExpressionTrimRenderer renderer = new SwiftExpressionTrimRenderer();
    element.accept(renderer);
    return trim(renderer.toString());
  }

  private static @NotNull String trim(@NotNull final String text) {
    // The cut goes before the first '\n' or '\r'. A break kind that is absent counts as min(100,
    // length). E.g. 150 chars with no breaks give the first 100 plus " ...", and "ab\ncd" gives
    // "ab ...".
    int boundary = Math.min(100, text.length());
    int newLine = text.indexOf('\n');
    if (newLine < 0) newLine = boundary;
    int carriageReturn = text.indexOf('\r');
    if (carriageReturn < 0) carriageReturn = boundary;
    final int trimAt = Math.min(newLine, carriageReturn);
    String textTrim = text.substring(0, trimAt);
    // Text that is already within the limit and has no line breaks is returned unchanged, with no
    // " ..." added.
    if (textTrim.length() != text.length()) {
      textTrim += " ...";
    }
    return textTrim;
  }
}
