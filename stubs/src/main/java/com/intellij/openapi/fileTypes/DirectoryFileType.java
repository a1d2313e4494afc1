// Stand-in for the IDE platform: a file type whose files are folders (bundles, packages).
package com.intellij.openapi.fileTypes;

public interface DirectoryFileType extends FileType {
}
