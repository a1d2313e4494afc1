/*
 * Builds the label shown for a Swift function, initializer or subscript in the structure view, and
 * caches it once it has been computed. The label is the name, then one parenthesized list of the
 * parameters from every parameter clause, then " -> type" when a declared result resolves to
 * something other than Void. Initializers get no arrow; instead their name gains "convenience" and
 * "required" prefixes and a suffix from SwiftPresentationUtil. The public static getText lets
 * other code build the same label from a bare element. Super declarations come from a search for
 * overridden methods.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.search.SwiftDefinitionsSearch;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftStructureViewFunctionElement extends SwiftStructureViewElement {
  /**
   * Lets a list made only of empty clauses be treated like no clauses at all.
   */
  private static final Condition<SwiftParameterClause> PARAMETER_CLAUSE_HAS_PARAMETERS = clause -> !clause.getParameterList().isEmpty();

  /**
   * Stays null until a label has been built while the element was valid and indexes were ready, so
   * a failed attempt is retried on a later call.
   */
  private String myText;

  public SwiftStructureViewFunctionElement(@NotNull PsiElement element, @Nullable PsiElement parentMarkElement) {
    super(element, parentMarkElement);
  }

  @Nullable
  @Override
  public String getPresentableText() {
    // For an invalid element nothing is computed, and the cached text, possibly null, is returned.
    if (myText == null && myElement.isValid()) {
      try {
        myText = getText(myElement, myElementType);
      }
      catch (IndexNotReadyException ignore) {
        // Symbols cannot be resolved while indexing; returning null without caching lets the next
        // call try again.
        return null;
      }
    }
    return myText;
  }

  @NotNull
  public static String getText(@NotNull PsiElement element) {
    return getText(element, element.getNode().getElementType());
  }

  @NotNull
  private static String getText(@NotNull PsiElement element, @NotNull IElementType elementType) {
    // Remains null unless an explicit result clause is present, and a null result means no arrow
    // is added.
    SwiftType result = null;
    String methodName = getName(element);

    // The element type picks the branch, and anything that is neither a function nor an
    // initializer is cast to a subscript declaration.
    if (elementType == SwiftParserTypes.FUNCTION_DECLARATION) {
      SwiftFunctionSymbol symbol = ((SwiftFunctionDeclaration)element).getSwiftSymbol();

      // Only a written result clause counts, so a function without one shows no arrow even though
      // its symbol has a type.
      if (symbol != null && ((SwiftFunctionDeclaration)element).getFunctionResult() != null) {
        result = symbol.getSwiftDeclaredType().getImage();
      }
    }
    else if (elementType == SwiftParserTypes.INITIALIZER_DECLARATION) {
     final SwiftAttributes attributes = ((SwiftInitializerDeclaration)element).getAttributes();
     if (attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
       methodName = "convenience " + methodName;
     }
     // Applied after "convenience", so an initializer with both specifiers reads "required
     // convenience name".
     if (attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED)) {
       methodName = "required " + methodName;
     }
     // Appends whatever getInitFailable returns for this initializer.
     methodName += SwiftPresentationUtil.getInitFailable(element);
    }
    else {
      SwiftSubscriptSymbol symbol = ((SwiftSubscriptDeclaration)element).getSwiftSymbol();

      if (symbol != null && ((SwiftSubscriptDeclaration)element).getFunctionResult() != null) {
        result = symbol.getSwiftType().getImage();
      }
    }

    return methodName + getText(((SwiftCallableDeclaration)element).getParameterClauseList(), result);
  }

  @NotNull
  private static String getText(@NotNull List<SwiftParameterClause> parameterClauses,
                                @Nullable SwiftType resultType) {
    String text = getFunctionParametersText(parameterClauses);

    // A result that resolves to Void is dropped, so a function declared as returning Void shows
    // only its parameters.
    if (resultType != null && !(resultType.resolveType() instanceof SwiftVoidType)) {
      return text + " -> " + resultType.getPresentableText();
    }

    return text;
  }

  @NotNull
  private static String getFunctionParametersText(@NotNull List<SwiftParameterClause> parameterClauses) {
    // For example, two empty clauses such as "()()" collapse to a single "()".
    if (parameterClauses.isEmpty() || ContainerUtil.find(parameterClauses, PARAMETER_CLAUSE_HAS_PARAMETERS) == null) {
      return "()";
    }

    final StringBuilder text = new StringBuilder();

    text.append("(");

    // Shared across all clauses, so parameters from several clauses are joined into one flat
    // comma-separated list.
    boolean addSeparator = false;

    for (SwiftParameterClause parameterClause : parameterClauses) {
      for (final SwiftParameter parameter : parameterClause.getParameterList()) {
        if (addSeparator) {
          text.append(", ");
        }

        addSeparator = true;

        SwiftType parameterType = null;
        final SwiftVariableSymbol symbol = parameter.getSwiftSymbol();

        // A type is shown only when the parameter has a written type annotation.
        if (symbol != null && parameter.getParameterTypeAnnotation() != null) {
          parameterType = symbol.getSwiftType();
        }

        final SwiftPattern externalName = parameter.getExternalNameIdentifier();

        // A wildcard external name is treated like no external name, so "_ x: Int" falls through
        // and shows just "Int".
        if (externalName != null && externalName.getNode().getElementType() != SwiftParserTypes.WILDCARD_PATTERN) {
          text.append(getName(externalName));

          if (parameterType != null) {
            text.append(": ");
          }
          else if (parameter.isEllipsis()) {
            // A variadic parameter with an external name but no known type shows as "name...".
            text.append("...");
          }
        }
        else if (parameterType == null) {
          // With neither a usable external name nor a type, a variadic parameter shows "..." and
          // any other shows "_".
          text.append(parameter.isEllipsis() ? "..." : "_");
        }

        if (parameterType != null) {
          text.append(parameterType.getPresentableText());
        }
      }
    }

    return text.append(")").toString();
  }

  @Override
  @NotNull
  protected Query<? extends SwiftMemberSymbol> getSuperDeclaration() {
    return SwiftDefinitionsSearch.getSuperMethods((SwiftCallableDeclaration)myElement);
  }
}
