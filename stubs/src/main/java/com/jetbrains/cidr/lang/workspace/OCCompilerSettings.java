// Stand-in for the C-family engine: the compiler settings of one language of a resolve configuration.
package com.jetbrains.cidr.lang.workspace;

import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;

public interface OCCompilerSettings {
  /** Settings with no header search roots. */
  OCCompilerSettings EMPTY = new OCCompilerSettings() {
  };

  default HeadersSearchRoots getHeadersSearchRoots() {
    return HeadersSearchRoots.EMPTY;
  }

  /** The compiler switches of the language (e.g. a Swift configuration's -I include paths); none by default. */
  default com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> getCompilerSwitches() {
    return com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches.EMPTY;
  }
}
