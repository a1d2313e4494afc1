// Stand-in for the IDE platform: marks an exception that steers control flow and is never logged as an error.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
