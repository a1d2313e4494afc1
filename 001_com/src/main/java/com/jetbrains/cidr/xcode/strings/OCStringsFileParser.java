/*
 * Parses a strings file as a flat run of entries, each a key, '=', a value and ';', where key and
 * value are string literals or identifiers. Each complete entry becomes a LOCALIZED_STRING node
 * under a root node of the given type.
 */
package com.jetbrains.cidr.xcode.strings;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.parser.OCElementType;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;

import org.jetbrains.annotations.NotNull;

public class OCStringsFileParser implements PsiParser {
  public OCStringsFileParser() {
  }

  @NotNull
  public ASTNode parse(final IElementType t, final PsiBuilder builder) {
    final PsiBuilder.Marker rootMarker = builder.mark();

    // The loop ends because every expectToken call consumes a token, even a wrong one.
    while (!builder.eof()) {
      parseEntry(builder);
    }

    rootMarker.done(t);
    final ASTNode tree = builder.getTreeBuilt();
    assert tree != null;
    return tree;
  }

  private static boolean parseEntry(final PsiBuilder builder) {
    final PsiBuilder.Marker element = builder.mark();

    // Stops at the first mismatch, so the next entry starts right after the offending token.
    if (expectToken(builder, "Expecting string literal or identifier", OCTokenTypes.STRING_LITERAL, OCTokenTypes.IDENTIFIER) &&
        expectToken(builder, "Expecting '='", OCTokenTypes.EQ) &&
        expectToken(builder, "Expecting string literal or identifier", OCTokenTypes.STRING_LITERAL, OCTokenTypes.IDENTIFIER) &&
        expectToken(builder, "Expecting ';'", OCTokenTypes.SEMICOLON)) {
      element.done(OCStringsFileElementTypes.LOCALIZED_STRING);
      return true;
    }

    // A partial entry leaves no node, only its error marks, and its consumed tokens fall directly
    // under the root.
    element.drop();
    return false;
  }

  // Consumes one token; reports an error if it is not one of the expected types.
  private static boolean expectToken(final PsiBuilder builder, final String errorMessage, final OCElementType... oneOfTheseTokens) {
    final IElementType type = builder.getTokenType();
    for (final OCElementType oneOfTheseToken : oneOfTheseTokens) {
      if (oneOfTheseToken == type) {
        builder.advanceLexer();
        return true;
      }
    }

    // The error is attached at the current token, which is then skipped so parsing always moves
    // forward.
    builder.error(errorMessage);
    builder.advanceLexer();
    return false;
  }
}
