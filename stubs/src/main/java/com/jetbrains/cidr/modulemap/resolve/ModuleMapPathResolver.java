// Stand-in for the C-family engine: resolves the paths a module map names.
package com.jetbrains.cidr.modulemap.resolve;

public interface ModuleMapPathResolver {
}
