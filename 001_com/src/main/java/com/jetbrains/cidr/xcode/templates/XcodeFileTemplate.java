/*
 * Base for file templates defined by a plist and the file it was read from. It holds both and
 * derives the display name, icon and description from them. It also supplies the shared step that
 * adds created files to an Xcode project. Subclasses decide how options are listed and whether
 * files can be created.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.objc.OCLog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeFileTemplate extends XcodeTemplate<XcodeFileTemplate.OptionConsumer> {
  private Plist plist;
  private File file;

  public XcodeFileTemplate(Plist plist, File file) {
    this.plist = plist;
    this.file = file;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    // The display name is the template folder's name without extension; for example, a folder
    // Cocoa Class.xctemplate gives Cocoa Class.
    return FileUtil.getNameWithoutExtension(file.getParentFile());
  }
  
  @NotNull
  protected Plist getPlist() {
    return plist;
  }

  public File getFile() {
    return file;
  }

  @Override
  @NotNull
  protected Couple<Icon> getDefaultIcons() {
    // Uses the system icon of MainTemplateFile in the template folder, falling back to the
    // plain-text icon; the second icon of the pair is always null.
    String mainFile = plist.getString("MainTemplateFile");
    if (mainFile != null) {
      Icon icon = getSystemIcon(new File(file.getParentFile(), mainFile));
      if (icon != null) return Couple.of(icon, null);
    }
    return Couple.of(FileTypes.PLAIN_TEXT.getIcon(), null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return getPlist().getString("Description", "");
  }

  public abstract boolean checkCreateFiles(Map<String, Object> values, @NotNull Project project);

  /**
   * Expects values to hold the target group under ___GROUP___ and a target list under
   * ___TARGETS___. Each file is added to that group and to all those targets. Pending
   * notifications are fired in finally, even if an add fails.
   */
  protected static void appendFilesToXcodeProject(List<File> files, Map<String, Object> values) {
    PBXGroup group = (PBXGroup)values.get("___GROUP___");
    PBXProjectFileManipulator manipulator = group.getFile().getManipulator(false);
    try {
      @SuppressWarnings("unchecked")
      List<PBXTarget> targets = (List<PBXTarget>)values.get("___TARGETS___");
      for (File file : files) {
        manipulator.addFile(file.getPath(), targets.toArray(new PBXTarget[targets.size()]), group, false);
      }
    }
    finally {
      manipulator.firePendingNotifications();
    }
  }

  public static abstract class OptionConsumer {
    public abstract void consume(Type type, String name, String text, String desc, Object values, Object defaultValue, boolean required);

    public enum Type {
      COMBO, POPUP, CHECKBOX, TEXT, CLASS, BUILDSETTING, STATIC;

      /**
       * Maps a plist type string case-insensitively to a constant, e.g. popup gives POPUP; null
       * gives null, and an unknown string is logged as an error and also gives null.
       */
      @Nullable
      public static Type findValue(@Nullable String str) {
        if (str == null) return null;
        try {
          return Type.valueOf(str.toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e) {
          OCLog.LOG.error(e);
        }
        return null;
      }
    }
  }

  @Override
  public abstract void iterateOptions(@NotNull OptionConsumer consumer);
}
