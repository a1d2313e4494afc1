/*
 * Parameter naming where a single written name acts as both the external label and the internal
 * name, as in Swift's func f(x: Int).
 */
package com.jetbrains.swift.symbols.impl.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftExternalInternalParameterName implements SwiftParameterNameInfo {
  @NotNull private String myName;

  public SwiftExternalInternalParameterName(@NotNull String name) {
    myName = OCNamesInterner.intern(name);
  }

  @Deprecated
  public SwiftExternalInternalParameterName() {
  }

  @Nullable
  @Override
  public String getInternalName() {
    // Internal and external getters share one stored name, so they always return the same value,
    // null included.
    return SwiftNameUtil.nullizeWildcard(myName);
  }

  @Nullable
  @Override
  public String getExternalName() {
    return SwiftNameUtil.nullizeWildcard(myName);
  }
}
