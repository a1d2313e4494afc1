// Stand-in for the IDE platform: the type of a leaf whose text is not in the file (e.g. a token from a macro
// substitution): it wraps the token's own type and carries the text; its leaf node has that text.
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class ForeignLeafType extends IElementType {
  private final IElementType myDelegate;
  private final CharSequence myValue;

  public ForeignLeafType(IElementType delegate, CharSequence value) {
    super("ForeignLeaf(" + delegate + ")", delegate.getLanguage(), false);
    myDelegate = delegate;
    myValue = value;
  }

  public IElementType getDelegate() {
    return myDelegate;
  }

  public CharSequence getValue() {
    return myValue;
  }

  public ASTNode createLeafNode(CharSequence leafText) {
    return new LeafPsiElement(this, myValue);
  }
}
