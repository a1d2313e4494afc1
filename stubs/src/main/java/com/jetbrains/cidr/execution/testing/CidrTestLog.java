// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.diagnostic.Logger;

public class CidrTestLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.execution.testing");
}
