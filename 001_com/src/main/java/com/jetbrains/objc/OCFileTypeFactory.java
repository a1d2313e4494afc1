/*
 * Registers the single OC file type for every header and source extension listed in the helper
 * class.
 */
package com.jetbrains.objc;

import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCFileType;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCFileTypeFactory extends FileTypeFactory {

  @Override
  public void createFileTypes(@NotNull final FileTypeConsumer consumer) {
    List<FileNameMatcher> extensions = new ArrayList<FileNameMatcher>();
    // Header and source extensions are merged into one list, and each one becomes an exact
    // extension matcher. An extension listed twice would produce two equal matchers.
    for (String extension : ContainerUtil.concat(OCFileTypeHelpers.HEADER_FILE_EXTENSIONS,
                                                 OCFileTypeHelpers.SOURCE_FILE_EXTENSIONS)) {
      // Blank or whitespace-only entries are skipped because they cannot serve as an extension.
      if (!StringUtil.isEmptyOrSpaces(extension)) {
        extensions.add(new ExtensionFileNameMatcher(extension));
      }
    }
    // All matchers are passed in one call, so the one file type instance owns every extension.
    consumer.consume(
        OCFileType.INSTANCE,
        extensions.toArray(new FileNameMatcher[extensions.size()])
    );
  }
}
