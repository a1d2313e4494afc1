// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.execution.build;

public interface MessageViewAdapter {
}
