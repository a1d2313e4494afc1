// Stand-in for the IDE platform: only what this program calls.
package com.intellij.util.containers;

public interface IntObjectMap<T> {
}
