// Stand-in for the IDE platform: the kind of a usage (a group title in Find Usages), its text given lazily.
package com.intellij.usages.impl.rules;

import java.util.function.Supplier;

public class UsageType {
  public static final UsageType CLASS_CAST_TO = new UsageType(() -> "Usage in cast target type");
  public static final UsageType CLASS_METHOD_RETURN_TYPE = new UsageType(() -> "Method return type");
  public static final UsageType CLASS_NEW_OPERATOR = new UsageType(() -> "New instance creation");

  private final Supplier<String> myName;

  public UsageType(Supplier<String> name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName.get();
  }
}
