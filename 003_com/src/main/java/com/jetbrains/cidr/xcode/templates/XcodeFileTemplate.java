/*
 * Describes an Xcode file template read from a plist and its file, where the template's directory
 * supplies the display name and the plist supplies the description, image info and main template
 * file used for the icon. Subclasses decide whether files can be created and report their options
 * to an OptionConsumer, whose option types are parsed from plist strings. After files are
 * generated, the static helper registers them in the Xcode project group and targets passed in the
 * value map.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.icons.MacIconUtils;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeFileTemplate extends XcodeTemplate<XcodeFileTemplate.OptionConsumer> {

  private Plist myPlist;
  private File myFile;

  public XcodeFileTemplate(Plist plist, File file) {
    myPlist = plist;
    myFile = file;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    // The name comes from the directory that holds the template file, minus its extension, so a
    // parent directory "Foo.xctemplate" gives "Foo".
    return FileUtilRt.getNameWithoutExtension(myFile.getParentFile().getName());
  }

  protected @NotNull @NlsSafe Plist getPlist() {
    return myPlist;
  }

  public File getFile() {
    return myFile;
  }

  @Override
  protected @Nullable Icon getDefaultIcon() {
    // MainTemplateFile is resolved against the template directory, so the icon matches the file
    // type the template produces; without it the icon is looked up for an empty path.
    String main = myPlist.getString("MainTemplateFile");
    if (main != null) {
      return MacIconUtils.getIconForFileType(new File(myFile.getParentFile(), main), ICON_SIZE, MIN_WIDTH, MAX_WIDTH);
    }
    return MacIconUtils.getIconForFileType(new File(""), ICON_SIZE, MIN_WIDTH, MAX_WIDTH);
  }

  @Override
  protected @Nullable Plist getImageInfo() {
    // The "Image" entry must be a Plist or absent; getIcon reads it when no icon file sits in the
    // template directory.
    return (Plist)myPlist.get("Image");
  }

  @Override
  public @NotNull String getDescription() {
    return getPlist().getString("Description", "");
  }

  protected static void appendFilesToXcodeProject(List<File> files, @NonNls Map<String, Object> values) {
    // The value map must hold a PBXGroup under "___GROUP___" and a List of PBXTarget under
    // "___TARGETS___"; each file is added by path to that group and to every listed target.
    PBXGroup group = (PBXGroup)values.get("___GROUP___");
    PBXProjectFile file = group.getFile();
    PBXProjectFileManipulator manipulator = file.getManipulator(false);
    try {
      final List<PBXTarget> targets = (List<PBXTarget>)values.get("___TARGETS___");
      for (File each : files) {
        manipulator.addFile(each.getPath(), targets.toArray(PBXTarget.EMPTY_ARRAY), group, false);
      }
    }
    finally {
      // Runs in finally, so notifications for files already added are still fired when a later
      // addFile throws.
      manipulator.firePendingNotifications();
    }
  }

  public abstract boolean checkCreateFiles(Map<String, Object> values, @NotNull Project project);

  @Override
  public abstract void iterateOptions(@NotNull OptionConsumer consumer);

  public static abstract class OptionConsumer {
    public enum Type {
      COMBO, POPUP, CHECKBOX, TEXT, CLASS, BUILDSETTING, STATIC;

      @Nullable
      public static Type findValue(@Nullable String type) {
        // Matching ignores case, so "checkbox" gives CHECKBOX; an unknown name is logged as an
        // error and yields null, like a null input.
        if (type == null) return null;
        try {
          return valueOf(StringUtil.toUpperCase(type));
        }
        catch (IllegalArgumentException e) {
          OCLog.LOG.error(e);
          return null;
        }
      }
    }

    public abstract void consume(Type type,
                                 @NonNls String id,
                                 @Nullable @Nls String name,
                                 @Nullable @NlsContexts.Tooltip String hint,
                                 Object def,
                                 Object value,
                                 boolean required);

    public abstract void addRequiredOptions(String name, Map<String, Object> defaults);
  }
}
