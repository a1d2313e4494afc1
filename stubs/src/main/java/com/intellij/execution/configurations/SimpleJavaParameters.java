// Stand-in for the IDE platform: the parameters of a Java process (only handed around here).
package com.intellij.execution.configurations;

public class SimpleJavaParameters {
}
