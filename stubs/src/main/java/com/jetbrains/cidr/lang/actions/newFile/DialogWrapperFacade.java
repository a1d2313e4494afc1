// Stand-in for the C-family engine: the dialog a new-file dialog is shown inside (it forwards OK state and errors).
package com.jetbrains.cidr.lang.actions.newFile;

public interface DialogWrapperFacade {
  void setOKEnabled(boolean enabled);

  void setErrorMessage(String errorMessage);
}
