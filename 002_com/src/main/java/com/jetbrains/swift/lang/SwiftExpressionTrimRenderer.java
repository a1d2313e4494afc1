/*
 * Renders a Swift PSI element as a short one-line preview of the expression. Each visit method
 * appends to one shared builder and reaches children by calling accept(this), so nested text lands
 * in order. Type elements are written with their resolved presentable text rather than source
 * text, and spacing around operators is normalized. Closure bodies are replaced by "...". The
 * static render method runs a fresh renderer over the element and then cuts the result at the
 * first line break or at 100 characters.
 */
package com.jetbrains.swift.lang;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement;
import com.jetbrains.swift.psi.SwiftAsExpression;
import com.jetbrains.swift.psi.SwiftAsOperator;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftConditionalExpression;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftIsExpression;
import com.jetbrains.swift.psi.SwiftIsOperator;
import com.jetbrains.swift.psi.SwiftLazyBinaryExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftExpressionTrimRenderer extends SwiftRecursiveVisitor {

  /**
   * The only state; every visit appends here, so visiting twice with one instance concatenates
   * both outputs.
   */
  private final StringBuilder myBuilder =  new StringBuilder();

  public SwiftExpressionTrimRenderer() {
  }

  /**
   * Fallback for expressions without a specific override: source text is copied as is, including
   * any line breaks, which trim later cuts at.
   */
  @Override
  public void visitExpression(@NotNull SwiftExpression expression) {
    myBuilder.append(expression.getText());
  }

  @Override
  public void visitParenthesizedExpression(@NotNull SwiftParenthesizedExpression expression) {
    myBuilder.append("(");
    // The parenthesized contents are rendered as an argument list, so labeled elements come out as
    // "name: value".
    SwiftArgumentList list = expression.getArgumentList();
    list.accept(this);
    myBuilder.append(")");
  }

  @Override
  public void visitLazyBinaryExpression(@NotNull SwiftLazyBinaryExpression o) {
    SwiftExpression expression = o.getExpression();
    if (expression != null) {
      expression.accept(this);
    }
  }

  @Override
  public void visitBinaryExpression(@NotNull SwiftBinaryExpression expression) {
    SwiftExpression left = expression.getLeft();
    left.accept(this);
    // The operator is trimmed and framed by single spaces, so "a+b" and "a  +  b" both give "a +
    // b"; a missing right operand leaves "a + ".
    myBuilder.append(' ').append(expression.getBinaryOperator().getText().trim()).append(' ');
    SwiftExpression right = expression.getRight();
    if (right != null) {
      right.accept(this);
    }
  }

  @Override
  public void visitTryExpression(@NotNull SwiftTryExpression o) {
    SwiftTryOperator operator = o.getTryOperator();
    // The flags add suffixes after "try", e.g. "try? load()" when the result is suppressed to
    // null.
    myBuilder.append("try");
    if (operator.isDisabledErrorPropagation())
          myBuilder.append('!');
    if (operator.isSuppressedWithNull())
          myBuilder.append('?');
    myBuilder.append(" ");
    SwiftExpression expression = o.getExpression();
    if (expression != null) {
      expression.accept(this);
    }
  }

  @Override
  public void visitAsExpression(@NotNull SwiftAsExpression o) {
    o.getExpression().accept(this);
    SwiftAsOperator operator = o.getAsOperator();
    myBuilder.append(' ').append(operator.getText()).append(' ');
    SwiftTypeElement typeElement = o.getTypeElement();
    if (typeElement != null) {
      typeElement.accept(this);
    }
  }

  @Override
  public void visitIsExpression(@NotNull SwiftIsExpression o) {
    o.getExpression().accept(this);
    SwiftIsOperator operator = o.getIsOperator();
    myBuilder.append(' ').append(operator.getText()).append(' ');
    SwiftTypeElement typeElement = o.getTypeElement();
    if (typeElement != null) {
      typeElement.accept(this);
    }
  }

  @Override
  public void visitConditionalExpression(@NotNull SwiftConditionalExpression o) {
    o.getCondition().accept(this);
    // Both separators are written even when a branch is missing, so a missing else branch leaves
    // "c ? a : ".
    myBuilder.append(" ? ");
    SwiftExpression thenBranch = o.getThenBranch();
    if (thenBranch != null) {
      thenBranch.accept(this);
    }
    myBuilder.append(" : ");
    SwiftExpression elseBranch = o.getElseBranch();
    if (elseBranch != null) {
      elseBranch.accept(this);
    }
  }

  @Override
  public void visitReferenceTypeElement(@NotNull SwiftReferenceTypeElement o) {
    SwiftType type = o.getType();
    myBuilder.append(type.getPresentableText());
  }

  @Override
  public void visitArgumentList(@NotNull SwiftArgumentList argumentList) {
    // The separator flag turns true once any argument has written text, and ", " goes only before
    // an argument that will write something. An unnamed argument with no expression adds nothing
    // and no stray comma. For "(x: 1, 2)" the trace is "x", ": 1", then ", 2". A named argument
    // with no expression writes only its name.
    boolean separator = false;
    for (SwiftArgument argument : argumentList.getArgumentList()) {
      if (separator && (argument.isNamed() || argument.getExpression() != null))
            myBuilder.append(", ");
      String name = argument.getName();
      if (argument.isNamed()) {
        myBuilder.append(name);
        separator = true;
      }
      SwiftExpression expression = argument.getExpression();
      if (expression != null) {
        if (argument.isNamed())
                myBuilder.append(": ");
        expression.accept(this);
        separator = true;
      }
    }
  }

  @Override
  public void visitArrayDictionaryExpression(@NotNull SwiftArrayDictionaryExpression expression) {
    myBuilder.append("[");

    // An empty dictionary renders as "[:]" and an empty array as "[]". A key is always followed by
    // ": ", even when its value is missing.
    if (expression.isDictionary()) {
      List<SwiftDictionaryItem> items = expression.getDictionaryItems();
      if (items.isEmpty()) {
        myBuilder.append(":");
      }
      int size = items.size();
      for (int i = 0; i < size; i++) {
        SwiftDictionaryItem item = items.get(i);
        item.getKey().accept(this);
        myBuilder.append(": ");
        SwiftExpression value = item.getValue();
        if (value != null) {
          value.accept(this);
        }
        // The comma goes between items only, so ["a": 1, "b": 2] has no trailing separator.
        if (i < size - 1) {
          myBuilder.append(", ");
        }
      }
    }
    else {
      List<SwiftExpression> items = expression.getArrayItems();
      int size = items.size();
      for (int i = 0; i < size; i++) {
        SwiftExpression item = items.get(i);
        item.accept(this);
        if (i < size - 1) {
          myBuilder.append(", ");
        }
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
    expression.getInvokedExpression().accept(this);
    myBuilder.append("[");
    // The index reuses the argument-list rules, so "m[i, j]" comes out the same.
    expression.getArgumentList().accept(this);
    myBuilder.append("]");
  }

  @Override
  public void visitReferenceExpression(@NotNull SwiftReferenceExpression expression) {
    // The qualifier is rendered first, recursively, so "a.b.c<Int>" is built as "a", ".b", ".c",
    // then the generic clause.
    SwiftExpression qualifier = expression.getQualifier();
    if (qualifier != null) {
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
    // The types are joined by presentable text, e.g. "<String, Int>".
    myBuilder.append(StringUtil.join(clause.getTypes(), SwiftType::getPresentableText, ", "));
    myBuilder.append(">");
  }

  @Override
  public void visitForcedValueExpression(@NotNull SwiftForcedValueExpression expression) {
    expression.getExpression().accept(this);
    // The suffix follows the rendered operand, e.g. "x!".
    myBuilder.append("!");
  }

  @Override
  public void visitOptionalChainingExpression(@NotNull SwiftOptionalChainingExpression expression) {
    expression.getExpression().accept(this);
    // The suffix follows the rendered operand, e.g. "x?".
    myBuilder.append("?");
  }

  @Override
  public void visitCallExpression(@NotNull SwiftCallExpression expression) {
    SwiftExpression call = expression.getInvokedExpression();
    call.accept(this);
    myBuilder.append("(");
    SwiftArgumentList argumentList = expression.getArgumentList();
    // A call with no argument list still gets empty parentheses, "f()".
    if (argumentList != null) {
      argumentList.accept(this);
    }
    myBuilder.append(")");
  }

  @Override
  public void visitClosureExpression(@NotNull SwiftClosureExpression expression) {
    // The body is never rendered; output always ends with "... }". With no signature the result is
    // "{ ... }", and with one it is like "{ (a: Int) -> Int in ... }".
    myBuilder.append("{ ");

    SwiftClosureSignature signature = expression.getClosureSignature();
    if (signature != null) {
      SwiftParameterClause clause = signature.getClosureParameterClause();
      if (clause != null) {
        clause.accept(this);
      }
      // Shorthand parameters come from trimmed source text, not through the visitor.
      SwiftInlinedClosureParameterClause params = signature.getInlinedClosureParameterClause();
      if (params != null) {
        myBuilder.append(params.getText().trim());
      }
      SwiftFunctionResult result = signature.getFunctionResult();
      if (result != null) {
        SwiftTypeElement typeElement = result.getTypeElement();
        // A result with no type element is dropped so it does not count toward the " in " decision
        // below.
        if (typeElement == null) {
          result = null;
        }
        else {
          // The space before the arrow is needed only if parameters were written, giving "{ -> Int
          // in ... }" when there are none.
          if (clause != null || params != null) {
            myBuilder.append(" ");
          }
          myBuilder.append("-> ").append(typeElement.getType().getPresentableText());
        }
      }
      // " in " appears only if at least one signature part was written.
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
      if (externalName != null) {
        myBuilder.append(externalName.getText().trim());
      }
      SwiftPattern internal_name = parameter.getNameIdentifier();
      // Identity comparison: when the name identifier is the same object as the external name it
      // is printed once, otherwise both are printed with a space, as in "with x".
      if (internal_name != externalName) {
        if (externalName != null) {
          myBuilder.append(" ");
        }
        myBuilder.append(internal_name.getText().trim());
      }
      SwiftParameterTypeAnnotation annotation;
      SwiftTypeElement typeElement = null;
      annotation = parameter.getParameterTypeAnnotation();
      if (annotation != null) {
        typeElement = annotation.getTypeElement();
      }
      // The type is written only when the annotation has a type element; inout goes after the
      // colon, as in "x: inout Int".
      if (typeElement != null) {
        myBuilder.append(": ");
        if (annotation.isInout()) {
          myBuilder.append("inout ");
        }
        myBuilder.append(typeElement.getType().getPresentableText());
      }
      SwiftInitializer initializer = parameter.getInitializer();
      // The default value is rendered through the visitor, as in "x: Int = 0".
      if (initializer != null) {
        myBuilder.append(" = ");
        initializer.accept(this);
      }
      if (i < size - 1) {
        myBuilder.append(", ");
      }
    }
    myBuilder.append(")");
  }

  @Override
  public String toString() {
    return myBuilder.toString();
  }

  @NotNull
  public static String render(@NotNull PsiElement element) {
    // A fresh renderer per call keeps builder output from earlier calls out of the result.
    SwiftExpressionTrimRenderer renderer = new SwiftExpressionTrimRenderer();
    element.accept(renderer);

    return trim(renderer.toString());
  }

  @NotNull
  private static String trim(@NotNull final String text) {
    // The cut point is the earlier of the first '\n' and the first '\r', and each one counts as
    // min(100, length) when it is absent. The 100-character cap therefore applies only to text
    // with no line break. A 250-char text with no breaks gives its first 100 chars plus " ...".
    // "ab\ncd" gives "ab ...".
    int length = Math.min(100, text.length());
    int index1, index2;
    index1 = text.indexOf('\n');
    if (index1 < 0) {
      index1 = length;
    }
    index2 = text.indexOf('\r');
    if (index2 < 0) {
      index2 = length;
    }
    index1 = Math.min(index1, index2);
    String result = text.substring(0, index1);
    // The suffix marks any cut, even an empty one: text of exactly 100 chars is returned whole,
    // but "ab\n" gives "ab ...".
    if (result.length() != text.length()) {
      result = result + " ...";
    }
    return result;
  }
}
