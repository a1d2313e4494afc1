// Stand-in for the IDE platform: a parameter info item context that also takes an escape function for its text.
package com.intellij.lang.parameterInfo;

import java.util.function.Function;

public interface ParameterInfoUIContextEx extends ParameterInfoUIContext {
  void setEscapeFunction(Function<? super String, String> escapeFunction);
}
