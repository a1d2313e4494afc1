// Stand-in for the C-family engine: the progress indicator handed to the symbol building steps (texts and
// fraction kept in memory, cancellation by cancel()).
package com.jetbrains.cidr.lang.symbols.symtable.building;

import com.intellij.openapi.progress.EmptyProgressIndicator;

public class OCBuildingActivityProgressIndicator extends EmptyProgressIndicator {
}
