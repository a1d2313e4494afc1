// Stand-in for the IDE platform: a host whose processes a debugger can attach to.
package com.intellij.xdebugger.attach;

public interface XAttachHost {
}
