/*
 * A PSI node for a Swift init declaration. Swift visitors are routed to
 * visitInitializerDeclaration. Its clause accessors each return the first direct child of the
 * matching PSI class. Attributes are required, while the generic, parameter, requirement, throws
 * and async-throws clauses are optional and come back as null when absent. The containing type,
 * the throwing flag and the body are worked out by SwiftPsiImplUtil instead of being looked up by
 * child class.
 */
package com.jetbrains.swift.psi.impl;

import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftInitializerDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInitializerDeclarationGenImpl extends SwiftInitializerDeclarationImpl implements SwiftInitializerDeclaration {

  public SwiftInitializerDeclarationGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Double dispatch: the visitor learns the concrete node type through which method is called.
    visitor.visitInitializerDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only Swift visitors know visitInitializerDeclaration, so every other visitor takes the
    // superclass path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // The not-null lookup means a well-formed initializer always has an attributes child, even
    // when it is written with no attributes.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftGenericParameterClause getGenericParameterClause() {
    // Returns null for a non-generic initializer.
    return findChildByClass(SwiftGenericParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftParameterClause getParameterClause() {
    // Nullable, so it can be absent in incomplete code being edited.
    return findChildByClass(SwiftParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftRequirementClause getRequirementClause() {
    return findChildByClass(SwiftRequirementClause.class);
  }

  @Nullable
  public SwiftThrowsClause getThrowsClause() {
    // The throws clause and the async-throws clause are looked up separately, so having one child
    // says nothing about the other.
    return findChildByClass(SwiftThrowsClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    return SwiftPsiImplUtil.getContainingClass(this);
  }

  @Override
  public boolean isThrowing() {
    // This flag is worked out by the shared utility and is not just a check for a non-null
    // getThrowsClause.
    return SwiftPsiImplUtil.isThrowing(this);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // The body is nullable, for example when the initializer has no block.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }

  @Override
  @Nullable
  public SwiftAsyncThrowsClause getAsyncThrowsClause() {
    return findChildByClass(SwiftAsyncThrowsClause.class);
  }
}
