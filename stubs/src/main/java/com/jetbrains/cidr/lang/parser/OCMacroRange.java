// Stand-in for the C-family engine: the part of a macro call's expansion an element comes from.
package com.jetbrains.cidr.lang.parser;

import com.jetbrains.cidr.lang.psi.OCMacroCall;

public interface OCMacroRange {
  /** The macro call expanded. */
  OCMacroCall getMacroCall();
}
