// Stand-in for the C-family engine: an argument of a generic (Objective-C lightweight generics) or template type.
package com.jetbrains.cidr.lang.types;

public interface OCTypeArgument {
  /** The type the argument stands for, or null when it is not a type. */
  default OCType getType() {
    return this instanceof OCType ? (OCType)this : null;
  }
}
