// Stand-in for the IDE platform (diagram framework): the on-screen model of a diagram (plain).
package com.intellij.diagram;

public abstract class DiagramPresentationModel {
}
