// Stand-in for the IDE platform: the kinds of process output (standard output, standard error, system messages).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class ProcessOutputTypes {
  public static final Key<?> SYSTEM = new Key<>("system");
  public static final Key<?> STDOUT = new Key<>("stdout");
  public static final Key<?> STDERR = new Key<>("stderr");
}
