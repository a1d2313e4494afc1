// Stand-in for the C-family engine: an inspection of C-family code.
package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;

public abstract class OCInspection extends LocalInspectionTool {
}
