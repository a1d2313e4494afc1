/*
 * Represents a top-level variable symbol that has no enclosing member context, is of the
 * globalVariable kind and reports its staticness as not applicable. The file context is transient
 * and set through init, which the main constructor calls with the context taken from the symbol
 * props. getStaticInitializerText exposes initializer source text only for constants declared with
 * let.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftContextInitializable;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGlobalVariableSymbolImpl extends SwiftVariableSymbolImpl implements SwiftContextInitializable {

  @NotNull
  transient SwiftContext myProjectFile;

  @Deprecated
  public SwiftGlobalVariableSymbolImpl() {
  }

  public SwiftGlobalVariableSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftVariableTypeInfo typeInfo,
                                       @NotNull SwiftModifierInfo modifiers) {
    super(props, typeInfo, modifiers);
    // init runs after the superclass constructor and takes its context from props; its assertion
    // rejects a context without a virtual file.
    init(props.projectFile);
  }

  @Override
  public void init(@NotNull SwiftContext projectFile) {
    assert projectFile.getVirtualFile() != null;
    myProjectFile = projectFile;
  }

  @Override
  @NotNull
  public SwiftContext getProjectFile() {
    return myProjectFile;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    // A null context marks the variable as not belonging to any enclosing member.
    return null;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.globalVariable;
  }

  @Nullable
  @Override
  public String getStaticInitializerText() {
    // Only let variables give text; for example, let x = 42 yields "42", while var x = 42 yields
    // null even though it has an initializer.
    if (!getModifiers().hasModifier(SwiftModifierInfo.Modifier.LET)) {
      return null;
    }
    SwiftExpression expression = getInitializer();
    // A let variable without an initializer expression also yields null.
    return expression != null ? expression.getText() : null;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }
}
