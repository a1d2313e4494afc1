/*
 * Registers Xcode-related file types with the IDE through the FileTypeConsumer.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.jetbrains.cidr.coredata.CoreDataModelFileType;
import com.jetbrains.cidr.xcode.plist.PlistFileType;
import com.jetbrains.cidr.xcode.strings.OCStringsFileType;
import com.jetbrains.cidr.xib.NibFileType;
import com.jetbrains.cidr.xib.StoryboardFileType;
import com.jetbrains.cidr.xib.XibFileType;

import org.jetbrains.annotations.NotNull;

public class AppCodeFileTypeFactory extends FileTypeFactory {
  @Override
  public void createFileTypes(@NotNull FileTypeConsumer consumer) {

    // Types consumed without an extension list rely on the defaults each type declares.
    consumer.consume(XcodeProjFileType.INSTANCE);
    consumer.consume(XcodeWorkspaceFileType.INSTANCE);
    // The second argument is a ";"-separated extension list bound to the type, so pbxproj, pbxuser
    // and xcworkspacedata files all map to XcodeProjectFilesType.
    consumer.consume(XcodeProjectFilesType.INSTANCE, "pbxproj;pbxuser;xcworkspacedata;");
    // Scheme files are treated as ordinary XML.
    consumer.consume(XmlFileType.INSTANCE, "xcscheme");

    consumer.consume(XCConfigFileType.INSTANCE);
    // Both the single model extension and the versioned bundle extension map to the data model
    // type.
    consumer.consume(XCDataModelFileType.INSTANCE, "xcdatamodel;xcdatamodeld");
    consumer.consume(CoreDataModelFileType.INSTANCE);
    consumer.consume(XibFileType.INSTANCE);
    consumer.consume(NibFileType.INSTANCE);
    consumer.consume(StoryboardFileType.INSTANCE);
    consumer.consume(PlistFileType.INSTANCE);
    consumer.consume(OCStringsFileType.INSTANCE);
    consumer.consume(AssetCatalogFileType.INSTANCE);
  }
}
