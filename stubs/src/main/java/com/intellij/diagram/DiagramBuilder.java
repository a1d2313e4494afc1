// Stand-in for the IDE platform (diagram framework): the builder showing a diagram (plain).
package com.intellij.diagram;

public abstract class DiagramBuilder {
}
