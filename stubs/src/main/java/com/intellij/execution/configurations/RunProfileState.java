// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.configurations;

public interface RunProfileState {
}
