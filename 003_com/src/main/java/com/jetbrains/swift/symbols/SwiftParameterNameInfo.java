/*
 * Builds the names of one parameter from up to two written names: no names, one name, or a pair.
 * It picks between the shared empty holder and four implementation classes by which names are
 * present and whether the first is "_".
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftExternalInternalParameterName;
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftInternalParameterName;
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftParameterNameInfoImpl;
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftWildCardAndInternalName;

import org.jetbrains.annotations.Nullable;

/**
 * The names of a parameter: the argument label callers write and the name the body uses.
 */
public interface SwiftParameterNameInfo {
  @Nullable
  String getInternalName();

  @Nullable
  String getExternalName();

  /**
   * Shared holder for a parameter with no names; both getters return null.
   */
  SwiftParameterNameInfo EMPTY = new SwiftParameterNameInfo() {
    @Override
    @Nullable
    public String getInternalName() {
      return null;
    }

    @Override
    @Nullable
    public String getExternalName() {
      return null;
    }

    @Override
    public String toString() {
      return "SwiftParameterNameInfo.EMPTY";
    }
  };

  /**
   * With only one name, isExternalByDefault picks the class: create("count", null, true) gives
   * SwiftExternalInternalParameterName, while create("count", null, false) gives
   * SwiftInternalParameterName.
   */
  static SwiftParameterNameInfo create(@Nullable String first, @Nullable String second, boolean isExternalByDefault) {
    if (first == null) {
      // A second name without a first is reported through the log assertion.
      OCLog.LOG.assertTrue(second == null, "if the first name is null, then there cannot be any second name");
      return EMPTY;
    }
    if (second == null) {
      if (isExternalByDefault) {
        return new SwiftExternalInternalParameterName(first);
      }
      else {
        return new SwiftInternalParameterName(first);
      }
    }
    // A pair that starts with "_", as in "_ value", keeps only the second name; any other pair,
    // such as "at" and "index", goes to SwiftParameterNameInfoImpl.
    if ("_".equals(first)) {
      return new SwiftWildCardAndInternalName(second);
    }
    return new SwiftParameterNameInfoImpl(first, second);
  }
}
