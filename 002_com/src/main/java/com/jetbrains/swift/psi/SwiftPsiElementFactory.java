/*
 * Abstract source of Swift tree elements built from text snippets, tied to one project and one
 * Swift language version. Callers get an instance from one of the two static getInstance methods:
 * the element-based overload derives project and version from a context element and forwards to
 * the explicit overload, which creates a SwiftPsiElementFactoryImpl. The abstract create methods
 * then turn strings into typed elements such as statements, expressions, functions, parameters and
 * clauses, and several of them accept an optional context element alongside the text.
 */
package com.jetbrains.swift.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.psi.impl.SwiftCodeFragment;
import com.jetbrains.swift.psi.impl.SwiftPsiElementFactoryImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftPsiElementFactory {
  @NotNull
  public abstract <T extends SwiftPsiElement> T createElement(@NotNull String text, @Nullable PsiElement context, @NotNull IElementType elementType);

  @NotNull
  public abstract SwiftTypeInheritanceClause createTypeInheritanceClause(String text, PsiElement context);

  @NotNull
  public abstract SwiftDeclarationSpecifier createDeclarationSpecifier(@NotNull String text);

  @NotNull
  public static SwiftPsiElementFactory getInstance(@NotNull Project project, @NotNull Version swiftVersion) {
    // Nulls are rejected up front with an IllegalArgumentException naming the bad parameter,
    // before any implementation object is built.
    if (project == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "project", "com/jetbrains/swift/psi/SwiftPsiElementFactory", "getInstance"));
    } if (swiftVersion == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "swiftVersion", "com/jetbrains/swift/psi/SwiftPsiElementFactory", "getInstance"));
    } else {
      // Each call builds a fresh implementation, so two calls with identical arguments return
      // different factory objects.
      SwiftPsiElementFactoryImpl factory = new SwiftPsiElementFactoryImpl(project, swiftVersion);
      if (factory == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/SwiftPsiElementFactory", "getInstance"));
      } else {
        return factory;
      }
    }
  }


  @NotNull
  public static SwiftPsiElementFactory getInstance(@NotNull PsiElement context) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/jetbrains/swift/psi/SwiftPsiElementFactory", "getInstance"));
    } else {
      // Both the project and the Swift version come from the context element, the version through
      // SwiftCompilerSettings, and the work then passes to the two-argument overload.
      SwiftPsiElementFactory instance = getInstance(context.getProject(), SwiftCompilerSettings.getSwiftVersion(context));
      if (instance == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/SwiftPsiElementFactory", "getInstance"));
      } else {
        return instance;
      }
    }
  }

  /**
   * The creators from here through createTypeElement carry no nullness annotation on their result,
   * so nothing in these signatures promises a non-null return.
   */
  public abstract SwiftVariable createVariable(@NotNull String text);

  public abstract SwiftGenericParameterClause createGenericParameterClause(@NotNull List<String> parameterNames, @Nullable PsiElement context);

  public abstract SwiftStatement createStatement(@NotNull String text);

  public abstract SwiftStatement createStatement(@NotNull String text, PsiElement owner);

  public abstract SwiftOperatorDeclaration createOperator(@NotNull String text);

  public abstract SwiftExpression createExpression(@NotNull String text, @Nullable PsiElement sourceElement);

  public abstract SwiftTypeElement createTypeElement(@NotNull String text, @Nullable PsiElement anchor);

  /**
   * Declared Nullable, unlike its NotNull neighbours, so callers must handle a null result; the
   * context element is required here, not optional.
   */
  @Nullable
  public abstract SwiftReferenceExpression createReferenceExpressionFromText(@NotNull String text, @NotNull PsiElement context,
                                                                             boolean contextForResolve);

  @NotNull
  public abstract SwiftCodeFragment expressionOrStatementsCodeFragment(@NotNull String text, @Nullable final PsiElement context, boolean allowExpressions, boolean allowStatements);

  @NotNull
  public abstract SwiftThrowsClause createThrowsClause(@NotNull String owner);

  @NotNull
  public abstract SwiftFunctionDeclaration createFunction(String s);

  @NotNull
  public abstract SwiftFunctionDeclaration createFunction(String text, PsiElement context);

  @NotNull
  public abstract SwiftParameter createParameter(@NotNull String parameterName, @Nullable String typeDeclaration);

  @NotNull
  public abstract SwiftFunctionResult createFunctionResult(@NotNull String type);

  @NotNull
  public abstract SwiftAvailabilityArgument createAvailabilityArgument(String availabilityArgument);

  @NotNull
  public abstract SwiftAttributes createAttributes(String attribute);

  @NotNull
  public abstract SwiftParameterClause createParameterClause(@NotNull String text, @Nullable PsiElement context);
}
