// Stand-in for the IDE platform: how strongly the completion list holds the focus.
package com.intellij.codeInsight.lookup;

public enum LookupFocusDegree { FOCUSED, SEMI_FOCUSED, UNFOCUSED }
