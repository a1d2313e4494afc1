/*
 * Describes an enum-typed build setting: the constructor hands its name, UI type, category and
 * default to the superclass as an ENUM spec and turns the raw value list into an unmodifiable list
 * of strings that getValues returns.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A build setting whose value is one of a fixed list.
 */
public class EnumBuildSettingSpecification extends BuildSettingSpecification {
  @NotNull private final List<String> myValues;

  public EnumBuildSettingSpecification(@NotNull String name,
                                       @NotNull List<Object> values,
                                       @Nullable String uiType,
                                       @Nullable String category,
                                       @Nullable Object defaultValue) {
    super(Type.ENUM, name, uiType, category, defaultValue);
    List<String> result = new ArrayList<>(values.size());
    for (Object each : values) {
      // Null entries are dropped and the rest become their String.valueOf text, so a raw list of
      // ["YES", null, 3] keeps ["YES", "3"].
      if (each != null) result.add(String.valueOf(each));
    }
    myValues = Collections.unmodifiableList(result);
  }

  /** The allowed values, in the order the specification lists them. */
  @NotNull
  public List<String> getValues() {
    return myValues;
  }
}
