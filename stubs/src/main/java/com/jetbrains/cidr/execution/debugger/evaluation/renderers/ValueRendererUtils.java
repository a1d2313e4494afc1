// Stand-in for the C-family engine: helpers of value renderers.
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

public final class ValueRendererUtils {
  private ValueRendererUtils() {
  }

  /** Drops the template (generic) arguments of a type name: `Swift.Array<Swift.Int>` gives `Swift.Array<...>`. */
  public static String shortenTemplateType(String type) {
    if (type == null) return null;
    int open = type.indexOf('<');
    int close = type.lastIndexOf('>');
    return open < 0 || close < open ? type : type.substring(0, open + 1) + "..." + type.substring(close);
  }
}
