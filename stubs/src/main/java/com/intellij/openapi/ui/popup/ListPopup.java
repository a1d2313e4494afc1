// Stand-in for the IDE platform: a popup with a list of choices.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
