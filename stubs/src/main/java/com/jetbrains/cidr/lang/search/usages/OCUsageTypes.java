// Stand-in for the C-family language engine: its kinds of usages, shared with the Swift usage types.
package com.jetbrains.cidr.lang.search.usages;

import com.intellij.usages.impl.rules.UsageType;

public final class OCUsageTypes {
  public static final UsageType METHOD_CALL = new UsageType(() -> "Method call");
  public static final UsageType PARAMETER_DECLARATION = new UsageType(() -> "Parameter declaration");
  public static final UsageType QUALIFIER = new UsageType(() -> "Qualifier");
  public static final UsageType SELECTOR_EXPRESSION = new UsageType(() -> "Selector expression");
  public static final UsageType SUPER_CLASS = new UsageType(() -> "Superclass or protocol");
  public static final UsageType VARIABLE_DECLARATION = new UsageType(() -> "Variable declaration");

  private OCUsageTypes() {
  }
}
