// Stand-in for the IDE platform: a card layout (shows one component by its name).
package com.intellij.ui;

import java.awt.CardLayout;

public class JBCardLayout extends CardLayout {
}
