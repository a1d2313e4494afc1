/*
 * Gives typed access to the parts of a bracketed array or dictionary type: its type-element
 * children supply the key and the value, and a colon child marks the dictionary form.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.impl.SwiftTypeElementGenImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftArrayDictionaryTypeElementImpl extends SwiftTypeElementGenImpl implements SwiftArrayDictionaryTypeElement {

  public SwiftArrayDictionaryTypeElementImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftTypeElement getKeyTypeElement() {
    // Returns the first type-element child. The non-null lookup requires at least one to be
    // present, and for an array it is the only one.
    return (SwiftTypeElement)findNotNullChildByType(SwiftTokenTypes.TYPE_ELEMENTS);
  }

  @Nullable
  @Override
  public SwiftTypeElement getValueTypeElement() {
    List<PsiElement> children = findChildrenByType(SwiftTokenTypes.TYPE_ELEMENTS);
    // Only exactly two type elements yield a value. A single child, as in an array, gives null.
    if (children.size() == 2) {
      return (SwiftTypeElement)children.get(1);
    }
    return null;
  }

  @Override
  public boolean isDictionary() {
    return getNode().findChildByType(SwiftParserTypes.COLON) != null;
  }
}
