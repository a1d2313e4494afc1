// Stand-in for the C-family engine: an arithmetic type (integer or floating point) with its C type id.
package com.jetbrains.cidr.lang.types;

public abstract class OCNumericType extends OCType {
  public CTypeId getCTypeId() {
    return CTypeId.forName(getName());
  }
}
