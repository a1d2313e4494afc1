/*
 * Unchecked exception that ends the throw-detection walk early, recording the closure being
 * scanned and skipping stack trace capture.
 */
package com.jetbrains.swift.psi.impl.expression.closure;

class ThrowsFoundException extends RuntimeException {
   final SwiftClosureExpressionImpl owner;

   ThrowsFoundException(SwiftClosureExpressionImpl owner) {
      super(/*message*/null, /*cause*/null, /*enableSuppression*/false, /*writableStackTrace*/false);
      this.owner = owner;
   }
}
