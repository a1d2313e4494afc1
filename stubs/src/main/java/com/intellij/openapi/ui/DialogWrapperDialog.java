// Stand-in for the IDE platform: the window of a dialog, which knows its dialog wrapper.
package com.intellij.openapi.ui;

public interface DialogWrapperDialog {
  DialogWrapper getDialogWrapper();
}
