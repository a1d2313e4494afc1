// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.external.system.model;

public interface ExternalFileConfiguration {
}
