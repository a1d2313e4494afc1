/*
 * Finds a variable's initializer expression by a stored offset into a project file instead of
 * keeping the element itself. getExpression looks up the SwiftInitializer at the offset on every
 * call, and updateOffset moves the offset as the text changes. The file context is transient, so
 * Java serialization skips it and init has to set it again.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftContextInitializable;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyVariableInitializerInfo extends AbstractInitializerInfo implements SwiftContextInitializable {

  private transient SwiftContext myProjectFile;
  private int myOffset;

  public LazyVariableInitializerInfo(final SwiftContext projectFile, final int offset) {
    init(projectFile);
    myOffset = offset;
  }

  @Deprecated
  public LazyVariableInitializerInfo() {
  }

  @Nullable
  @Override
  public SwiftExpression getExpression(@NotNull SwiftSymbol symbol) {
    final SwiftInitializer initializer = SwiftPsiUtil.findPsi(getContainingFile(), getProject(), SwiftInitializer.class, myOffset);
    // No initializer at the stored offset yields a null expression.
    if (initializer == null) {
      return null;
    }
    return initializer.getExpression();
  }

  @Override
  public void updateOffset(int start, int lengthShift) {
    // Only offsets strictly after the edit start move; for example, an offset of 40 with an edit
    // at 10 and a shift of 5 becomes 45, while an offset equal to start stays where it is.
    if (myOffset > start) {
      myOffset += lengthShift;
    }
  }

  @Override
  public void init(@NotNull SwiftContext projectFile) {
    // The context must be backed by a virtual file, or the assertion fails when assertions are
    // enabled.
    assert projectFile.getVirtualFile() != null;
    myProjectFile = projectFile;
  }

  @Override
  @NotNull
  public SwiftContext getProjectFile() {
    return myProjectFile;
  }
}
