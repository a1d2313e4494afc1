// Stand-in for the C-family engine: the preprocessor state while files are included.
package com.jetbrains.cidr.lang.preprocessor;

public class OCInclusionContext {
}
