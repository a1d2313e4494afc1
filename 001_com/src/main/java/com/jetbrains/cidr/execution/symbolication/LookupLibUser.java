package com.jetbrains.cidr.execution.symbolication;

import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.execution.ipcUtils.POSIXLibHandle;

public class LookupLibUser {

  protected boolean myLibHasBeenLoaded;
  protected boolean myLibIsValid;

  /**
   * @return false if libjblookup.dylib can't be loaded or something's wrong with it
   */
  protected boolean loadLibIfRequired() {
    // The load is attempted at most once per instance. A failed load is remembered and never
    // retried.
    if (myLibHasBeenLoaded) return myLibIsValid;

    POSIXLibHandle lib = new POSIXLibHandle(OCPathManager.getBinFile("libjblookup.dylib"));

    myLibIsValid = lib.load();
    myLibHasBeenLoaded = true;

    return myLibIsValid;
  }
}
