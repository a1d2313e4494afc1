// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.options;

public abstract class SettingsEditor<T> {
}
