/*
 * Resolves Swift's built-in precedence groups by name against a given file context, and falls back
 * to a placeholder precedence (after logging an error) when a group cannot be resolved. It also
 * maps operator keywords to declaration kinds, builds a synthetic symbol for the `=` assignment
 * operator, and tests whether a single character lexes as an operator token.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity;
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol;
import com.jetbrains.swift.symbols.impl.Swift3OperatorSymbol;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftOperatorUtils {

  /**
   * Placeholder returned when a built-in group fails to resolve: left-associative, not an
   * assignment, and ranked below every other precedence.
   */
  public static final SwiftOperatorPrecedence DUMMY_PRECEDENCE = new SwiftOperatorPrecedence() {
    @NotNull
    @Override
    public String getName() {
      return "<unknown precedence>";
    }

    @Override
    public boolean isAssignment() {
      return false;
    }

    @NotNull
    @Override
    public SwiftOperatorAssociativity getAssociativity() {
      return SwiftOperatorAssociativity.left;
    }

    @NotNull
    @Override
    public Order compareWith(@NotNull SwiftOperatorPrecedence other) {
      // Compares by identity, so only this same instance counts as `SAME`; any other precedence
      // makes this one `LOWER`.
      return other == this ? Order.SAME : Order.LOWER;
    }

    @Override
    public String toString() {
      return "DUMMY_PRECEDENCE";
    }
  };

  @NotNull
  public static SwiftDeclarationKind getOperatorDeclarationKind(@NotNull String type) {
    // Any unrecognized keyword is logged as an error and treated as infix, so `"foo"` yields
    // `infixOperator` rather than failing.
    switch (type) {
      case "postfix":
        return SwiftDeclarationKind.postfixOperator;
      case "prefix":
        return SwiftDeclarationKind.prefixOperator;
      case "infix":
        return SwiftDeclarationKind.infixOperator;
      default:
        OCLog.LOG.error("Unexpected operator kind: " + type);
        return SwiftDeclarationKind.infixOperator;
    }
  }

  @NotNull
  public static SwiftOperatorPrecedence getIsPrecedence(@NotNull SwiftContext file) {
    // Both `is` and `as` resolve to the same `CastingPrecedence` group.
    return createPrecedenceWithSwiftVersion("CastingPrecedence", file);
  }

  @NotNull
  public static SwiftOperatorPrecedence getAsPrecedence(@NotNull SwiftContext file) {
    return createPrecedenceWithSwiftVersion("CastingPrecedence", file);
  }

  @NotNull
  public static SwiftOperatorPrecedence getTernaryPrecedence(@NotNull SwiftContext file) {
    return createPrecedenceWithSwiftVersion("TernaryPrecedence", file);
  }

  @NotNull
  public static SwiftOperatorPrecedence getDefaultPrecedence(@NotNull SwiftContext file) {
    return createPrecedenceWithSwiftVersion("DefaultPrecedence", file);
  }

  @NotNull
  public static SwiftOperatorPrecedence getFunctionArrowPrecedence(@NotNull SwiftContext file) {
    return createPrecedenceWithSwiftVersion("FunctionArrowPrecedence", file);
  }

  @NotNull
  private static SwiftOperatorPrecedence createPrecedenceWithSwiftVersion(@NotNull String precedenceGroupName,
                                                                          @NotNull SwiftContext file) {
    // Each call builds a new reference and resolves it again, so nothing is cached here.
    SwiftPrecedenceGroupReference reference = new SwiftPrecedenceGroupReference(precedenceGroupName, file);
    SwiftPrecedenceGroupSymbol result = reference.resolve();
    // A failed lookup still returns a usable, non-null precedence, which keeps the `@NotNull`
    // contract for callers.
    if (result == null) {
      OCLog.LOG.error("Cannot resolve built-in precedence " + precedenceGroupName);
      return DUMMY_PRECEDENCE;
    }
    return result;
  }

  @Nullable
  public static SwiftOperatorSymbol createSpecialOperatorSymbol(@Nullable String name,
                                                                @NotNull SwiftContext file) {
    // Only `=` gets a special symbol; any other name, including null, returns null, because
    // `equals` is called on the literal.
    if ("=".equals(name)) return assignOperator(file);
    return null;
  }

  @NotNull
  private static SwiftOperatorSymbol assignOperator(@NotNull SwiftContext file) {
    // A fresh symbol is built on every call, tied to the given file and carrying empty attributes.
    SymbolProps common = new SymbolProps(file, "=", -1, SwiftAttributesInfo.EMPTY, null);
    // The precedence is passed as the group name `AssignmentPrecedence`, not as a resolved group.
    return new Swift3OperatorSymbol(common, "AssignmentPrecedence", SwiftDeclarationKind.infixOperator);
  }

  public static boolean isOperatorCharacter(@NotNull Project project, char ch) {
    // A new lexer is created on each call, so this is not meant for hot loops.
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(SwiftLanguage.INSTANCE);
    Lexer lexer = definition.createLexer(project);
    lexer.start(Character.toString(ch));
    // Only the type of the first token produced from the one-character string is checked against
    // the operator token set.
    return SwiftTokenTypes.OPERATORS.contains(lexer.getTokenType());
  }
}
