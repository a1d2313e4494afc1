// Stand-in for the IDE platform: a key or mouse shortcut of an action.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
