// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;

public abstract class LLDBDriverConfiguration extends DebuggerDriverConfiguration {
}
