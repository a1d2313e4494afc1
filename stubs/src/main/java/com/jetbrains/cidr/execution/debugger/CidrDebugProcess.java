// Stand-in for the C-family engine: the engine's debug process (run/debug layer), plain.
package com.jetbrains.cidr.execution.debugger;

public abstract class CidrDebugProcess {
}
