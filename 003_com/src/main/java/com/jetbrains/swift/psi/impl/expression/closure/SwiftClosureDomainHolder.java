/*
 * Wraps a closure expression in a light element so that the closure's type is requested from the
 * project's symbols manager with this holder as the key, while the type itself is still computed
 * by the closure.
 */
package com.jetbrains.swift.psi.impl.expression.closure;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.light.SwiftLightElement;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

/**
 * Light element standing in for a closure when its type is looked up through the symbols manager.
 */
class SwiftClosureDomainHolder extends SwiftLightElement {
   /**
    * The wrapped closure; its project manager is also handed to the light element in the
    * constructor.
    */
   @NotNull private final SwiftClosureExpression myClosure;

   protected SwiftClosureDomainHolder(@NotNull SwiftClosureExpression closure) {
      super(closure.getManager());
      myClosure = closure;
   }

   @Override
   public String toString() {
      return "SwiftClosureDomainHolder";
   }

   @NotNull
   public SwiftType getType() {
      // The callback ignores its argument and delegates back to the wrapped closure's own getType.
      SwiftType r = SwiftSymbolsManager.getInstance(getProject()).getType(this, dom -> myClosure.getType());
      return r;
   }
}
