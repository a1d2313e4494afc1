// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

public abstract class BeforeRunTask<T extends BeforeRunTask<?>> {
}
