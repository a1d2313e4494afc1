/*
 * Defines one shared file type for files with the intentdefinition extension. They are parsed as
 * XML, the type is marked secondary and has no icon of its own, opening a file hands it to Xcode
 * with its project, and the type reports itself read-only and asks for the native icon.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.CocoaBundle;
import com.jetbrains.cidr.xcode.Xcode;

import org.jetbrains.annotations.NotNull;

/**
 * An XML language file type for Xcode SiriKit intent definitions, opened in Xcode.
 */
public class XcodeIntentDefinitionFileType extends OCBaseLanguageFileType implements INativeFileType {
  public static final FileType INSTANCE = new XcodeIntentDefinitionFileType();

  /**
   * The private constructor keeps INSTANCE the only object of this type; null is passed as the
   * icon argument.
   */
  @SuppressWarnings({"NullableProblems", "ConstantConditions"})
  private XcodeIntentDefinitionFileType() {
    super(
      XMLLanguage.INSTANCE,
      "intentdefinition",
      CocoaBundle.message("filetype.xcode.sirikit.intent.definition.display.name"),
      CocoaBundle.message("filetype.xcode.sirikit.intent.definition.description"),
      "intentdefinition",
      null,
      true
    );
  }

  @Override
  public boolean openFileInAssociatedApplication(Project project, @NotNull VirtualFile file) {
    // The result is whatever the Xcode helper reports for opening the file with its project.
    return Xcode.getInstance().openFileInXcodeWithProjectOpened(project, file);
  }

  @Override
  public boolean useNativeIcon() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }
}
