/*
 * Represents a Swift deinitializer declaration in the PSI tree: it sends visitors to the
 * deinitializer-specific callback and exposes the attributes child, the enclosing type declaration
 * and the body block. Attributes are found among this node's children, while the enclosing type
 * and the code block are looked up through SwiftPsiImplUtil. Null visitor arguments and a missing
 * attributes child are turned into exceptions by reportNull, which picks the message and the
 * exception type from a numeric code.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftDeinitializerDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDeinitializerDeclarationGenImpl extends SwiftDeinitializerDeclarationImpl implements SwiftDeinitializerDeclaration {
  public SwiftDeinitializerDeclarationGenImpl(ASTNode node) {
    super(node);
  }

  /**
   * Double dispatch: the visitor, not this node, decides what happens for a deinitializer.
   */
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) reportNull(0);
    visitor.visitDeinitializerDeclaration(this);
  }

  /**
   * A generic PSI visitor that is also a Swift visitor gets the deinitializer callback; any other
   * visitor falls back to the inherited handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) reportNull(1);
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // If the lookup yields null, the check below throws IllegalStateException (code 2) so that
    // callers never see null.
    SwiftAttributes attributes = this.findNotNullChildByClass(SwiftAttributes.class);
    if (attributes == null) reportNull(2);
    return attributes;
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    return SwiftPsiImplUtil.getContainingClass(this);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    return SwiftPsiImplUtil.getCodeBlock(this);
  }

  /**
   * Codes 0 and 1 are the visitor argument of the two accept overloads, and code 2 is a null
   * result from getAttributes.
   */
  private static void reportNull(int n) {

    String format;

    switch (n) {
      default:
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      case 2:
        format = "@NotNull method %s.%s must not return null";
    }

    String[] stringArray;

    // The argument message has three placeholders (parameter, class, method), but the return
    // message has only two (class, method).
    switch (n) {
      default:
        stringArray = new String[3];
        break;
      case 2:
        stringArray = new String[2];
    }

    switch (n) {
      default:
        stringArray[0] = "visitor";
        break;
      case 2:
        stringArray[0] = "com/jetbrains/swift/psi/impl/SwiftDeinitializerDeclarationGenImpl";
    }

    switch (n) {
      default:
        stringArray[1] = "com/jetbrains/swift/psi/impl/SwiftDeinitializerDeclarationGenImpl";
        break;
      case 2:
        stringArray[1] = "getAttributes";
    }

    switch (n) {
      default:
        stringArray[2] = "accept";
        break;
      case 2:
        break;
    }

    // Code 1 formats to "Argument for @NotNull parameter 'visitor' of
    // com/jetbrains/swift/psi/impl/SwiftDeinitializerDeclarationGenImpl.accept must not be null".
    String string = String.format(format, (Object[]) stringArray);

    // Only code 2 skips this throw and reaches the IllegalStateException below.
    switch (n) {
      default:
        throw new IllegalArgumentException(string);
      case 2:
        break;
    }

    throw new IllegalStateException(string);
  }
}
