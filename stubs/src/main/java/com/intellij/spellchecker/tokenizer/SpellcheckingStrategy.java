// Stand-in for the IDE platform: what the spellchecker checks in a language's elements (`spellchecker.support`):
// by default the name of a declaration (split as an identifier), and comments (split into words).
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.spellchecker.inspections.IdentifierSplitter;
import com.intellij.spellchecker.inspections.PlainTextSplitter;

public class SpellcheckingStrategy {
  public static final Tokenizer EMPTY_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) {
    }
  };

  public static final Tokenizer<PsiElement> TEXT_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) {
      consumer.consumeToken(element, PlainTextSplitter.getInstance());
    }
  };

  private static final Tokenizer<PsiNameIdentifierOwner> NAME_TOKENIZER = new Tokenizer<PsiNameIdentifierOwner>() {
    @Override
    public void tokenize(PsiNameIdentifierOwner element, TokenConsumer consumer) {
      PsiElement identifier = element.getNameIdentifier();
      if (identifier == null) return;
      String text = identifier.getText();
      int offset = identifier.getTextRange().getStartOffset() - element.getTextRange().getStartOffset();
      consumer.consumeToken(element, element.getText(), true, 0,
                            com.intellij.openapi.util.TextRange.from(offset, text.length()), IdentifierSplitter.getInstance());
    }
  };

  public Tokenizer<?> getTokenizer(PsiElement element) {
    if (element instanceof PsiWhiteSpace) return EMPTY_TOKENIZER;
    if (element instanceof PsiNameIdentifierOwner) return NAME_TOKENIZER;
    // Every comment gets the text tokenizer here, whereas the platform's strategy gives
    // suppression comments no tokenizer.
    if (element instanceof PsiComment) return TEXT_TOKENIZER;
    return EMPTY_TOKENIZER;
  }
}
