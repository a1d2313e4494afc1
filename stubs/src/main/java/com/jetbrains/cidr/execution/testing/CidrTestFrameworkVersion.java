// Stand-in for the C-family engine: whether (and in which form) a test framework is available to a file.
package com.jetbrains.cidr.execution.testing;

public enum CidrTestFrameworkVersion {
  NOT_AVAILABLE, DEFAULT
}
