// Stand-in for the IDE platform: marks a dialog's extra button that the Mac look places apart from OK and Cancel.
package com.intellij.openapi.actionSystem;

public interface MacOtherAction {
}
