package com.jetbrains.objc.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.Producer;
import com.jetbrains.cidr.lang.parser.OCParsing;

import org.jetbrains.annotations.Nullable;

/**
 * Returns the current token type from OCParsing and advances past it.
 * When macro calls are parsed, the macro-aware lookup and advance are used instead of the raw builder.
 */
class OCParsingTokenProducer implements Producer<IElementType> {
  final boolean parseMacroCalls;
  final OCParsing parsing;

  OCParsingTokenProducer(OCParsing parsing, boolean parseMacroCalls) {
    this.parsing = parsing;
    this.parseMacroCalls = parseMacroCalls;
  }

  /**
   * Null once input is exhausted, since PsiBuilder.getTokenType() returns null at the end.
   */
  @Nullable
  @Override
  public IElementType produce() {
    // The type is read before advancing, so the result is the token just consumed, not the next
    // one.
    IElementType elementType;
    if (parseMacroCalls) {
      elementType = parsing.getTokenTypeExpandingMacros();
      parsing.advanceLexerExpandingMacros();
    }
    else {
      elementType = parsing.builder.getTokenType();
      parsing.builder.advanceLexer();
    }
    return elementType;
  }
}
