/*
 * Module symbol for a library, carrying SDK information that may be null.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLibraryModuleSymbol extends SwiftModuleSymbol {
  private SdkInfo mySdkInfo;

  public SwiftLibraryModuleSymbol() {
  }

  public SwiftLibraryModuleSymbol(@NotNull SymbolProps props,
                                  @Nullable SdkInfo sdkInfo) {
    super(props);
    mySdkInfo = sdkInfo;
    // A library module needs a project, which is checked only when assertions are enabled.
    assert props.project != null;
  }

  public @Nullable SdkInfo getSdkInfo() {
    return mySdkInfo;
  }
}
