/*
 * Parameter naming that records only an internal name; the external label is always absent.
 */
package com.jetbrains.swift.symbols.impl.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInternalParameterName implements SwiftParameterNameInfo {
  @NotNull private String myInternalName;

  public SwiftInternalParameterName(@NotNull String internalName) {
    myInternalName = OCNamesInterner.intern(internalName);
  }

  @Deprecated
  public SwiftInternalParameterName() {
  }

  @Nullable
  @Override
  public String getInternalName() {
    // The stored name is filtered by SwiftNameUtil.nullizeWildcard, so this may return null even
    // though a name was given.
    return SwiftNameUtil.nullizeWildcard(myInternalName);
  }

  @Nullable
  @Override
  public String getExternalName() {
    // No external label exists for this form, so callers get null.
    return null;
  }
}
