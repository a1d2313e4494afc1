// Stand-in for the IDE platform: a process listener with empty defaults, to override selectively.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
