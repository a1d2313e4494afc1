/*
 * Offers a "Generate Setters" action by building a context in setter mode for the shared C++
 * getter/setter generator.
 */
package com.jetbrains.objc.generate.handlers;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.generate.actions.OCGenerateGetterSetterContext;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

import org.jetbrains.annotations.Nullable;

public class OCGenerateCppSetterHandler extends OCGenerateCppGetterSetterHandlerBase {
  @Override
  protected String getActionTitle() {
    return "Generate Setters";
  }

  @Nullable
  @Override
  protected OCGenerateGetterSetterContext evaluateActionContext(OCStructSymbol parent, PsiElement context) {
    // The SETTER mode stored in the context is what the base class's needGetter/needSetter checks
    // read when choosing what to emit.
    return new OCGenerateGetterSetterContext(parent, context, OCGenerateGetterSetterContext.Mode.SETTER);
  }
}
