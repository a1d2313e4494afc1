/*
 * Gives spellchecking a Swift-specific tokenizer for string literal elements and falls back to the
 * default strategy's tokenizer for every other element.
 */
package com.jetbrains.swift.editor.spellchecking;

import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Tokenizer;
import com.jetbrains.swift.SwiftParserTypes;

import org.jetbrains.annotations.NotNull;

public class SwiftSpellcheckingStrategy extends SpellcheckingStrategy {
    /**
     * A single shared instance, reused for every string literal element.
     */
    private static final Tokenizer<PsiElement> STRING_TOKENIZER = new SwiftStringLiteralTokenizer();
  @NotNull
  @Override
  public Tokenizer<?> getTokenizer(PsiElement element) {
    if (element.getNode().getElementType() == SwiftParserTypes.STRING)
      return STRING_TOKENIZER;
    return super.getTokenizer(element);
  }
}
