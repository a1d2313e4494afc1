// Stand-in for the IDE platform (diagram framework): base of the managers that filter diagram members by visibility.
package com.intellij.diagram;

public abstract class DiagramVisibilityManager {
}
