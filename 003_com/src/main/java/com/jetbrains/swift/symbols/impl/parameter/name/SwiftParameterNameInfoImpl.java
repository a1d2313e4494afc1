/*
 * Parameter naming with two written names: the first is the external label and the second the
 * internal name, as in Swift's func move(to target: Int), where to is external and target
 * internal.
 */
package com.jetbrains.swift.symbols.impl.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftParameterNameInfoImpl implements SwiftParameterNameInfo {
  @NotNull private String myFirstName;
  @NotNull private String mySecondName;

  @Deprecated
  public SwiftParameterNameInfoImpl() {
  }

  public SwiftParameterNameInfoImpl(@NotNull String firstName, @NotNull String secondName) {
    myFirstName = OCNamesInterner.intern(firstName);
    mySecondName = OCNamesInterner.intern(secondName);
  }

  @Nullable
  @Override
  public String getInternalName() {
    // Both getters filter through nullizeWildcard, so each half may come back null on its own.
    return SwiftNameUtil.nullizeWildcard(mySecondName);
  }

  @Nullable
  @Override
  public String getExternalName() {
    return SwiftNameUtil.nullizeWildcard(myFirstName);
  }
}
