// Stand-in for the IDE platform: the debugger's handler of one breakpoint kind.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointHandler<B> {

}
