/*
 * Implements a file template backed by a template folder and its plist: it lists the options a
 * user fills in, copies the template files with macro substitution, and adds the results to the
 * Xcode project. Both checkCreateFiles and populate first pick a variant folder under the template
 * folder from the option values (resolveOutputDirectory). They then build the substitution map
 * from the common macros plus the file-name macros. checkCreateFiles only tests whether any output
 * already exists, while populate copies, registers and returns the path to open. The values map is
 * keyed by the identifiers and ___NAME___ keys that iterateOptions offers.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.ui.mac.foundation.Foundation;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate.OptionConsumer.Type;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("rawtypes")
public class Xcode4FileTemplate extends XcodeFileTemplate {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.xcode.templates.Xcode4FileTemplate");

  public Xcode4FileTemplate(Plist plist, File file) {
    super(plist, file);
  }

  @Override
  @NotNull
  protected File getBaseFile() {
    // Template resources sit beside the plist, so the base is the plist's folder.
    return getFile().getParentFile();
  }

  @Override
  @NotNull
  public Set<ApplePlatform> getSupportedPlatforms() {
    //noinspection ConstantConditions
    return getSupportedPlatforms(getPlist(), Collections.emptyMap());
  }

  @Override
  public boolean checkCreateFiles(Map<String, Object> values,
                                  @NotNull Project project) {
    File toDirectory = resolveOutputDirectory(values);
    Map<String, String> substitutionMap = XcodeTemplateUtil.fillFileCommonMacros(values);
    fillFileNameMacros(values, substitutionMap);

    try {
      // Any output file that already exists vetoes creation, and an IOException while walking the
      // template is treated the same way.
      for (File toDelete : XcodeTemplateUtil
        .findRecursively(project, toDirectory, new File((String)values.get("___LOCATION___")), substitutionMap, values,
                         XcodeTemplateUtil.getTemplateFilesFilter())) {
        if (toDelete.exists()) {
          return false;
        }
      }
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * Walks up from currentChild until its parent equals parent, returning the entry directly under
   * parent that contains it; a file outside parent is returned unchanged. Example: parent /out and
   * child /out/Foo.bundle/Info.plist give /out/Foo.bundle.
   */
  private static File getChildOfAncestor(File parent, File currentChild) {
    if (!FileUtil.isAncestor(parent, currentChild, false)) return currentChild;
    File r = currentChild;
    while (true) {
      File candidate = r.getParentFile();
      if (FileUtil.filesEqual(candidate, parent)) return r;
      r = candidate;
    }
  }

  @Override
  @Nullable
  public String populate(@NotNull Map<String, Object> values, @NotNull Project project) {
    File toDirectory = resolveOutputDirectory(values);
    Map<String, String> substitutionMap = XcodeTemplateUtil.fillFileCommonMacros(values);
    fillFileNameMacros(values, substitutionMap);

    try {
      final File location = new File((String)values.get("___LOCATION___"));
      final List<File> files = XcodeTemplateUtil
        .copyRecursively(project, toDirectory, location, substitutionMap, values, XcodeTemplateUtil.getTemplateFilesFilter());
      final List<File> result = new ArrayList<File>();
      // Files nested inside a package directory, as Foundation reports it, collapse to that
      // package so the project gets one entry for it; other nested files are added one by one. The
      // contains check keeps a package from being added twice.
      for (File file : files) {
        final File child = getChildOfAncestor(location, file);
        if (!FileUtil.filesEqual(child, file)) {
          if (!result.contains(child)) {
            if (Foundation.isPackageAtPath(child)) {
              result.add(child);
            }
            else {
              result.add(file);
            }
          }
        }
        else {
          result.add(file);
        }
      }
      // Registers the collected files in the group and targets carried in values.
      appendFilesToXcodeProject(result, values);

      Plist plist = getPlist();
      List options = plist.getAttribute("Options", List.class);
      if (options != null) {
        checkRequiredOptions(values, options);

        for (Object opt : options) {
          Map option = (Map)opt;
          Type type = Type.findValue((String)option.get("Type"));
          if (type == Type.BUILDSETTING) {
            Map requiredOptions = (Map)option.get("RequiredOptions");
            if (requiredOptions != null) {
              boolean applicable = true;
              for (String key : (Set<String>)requiredOptions.keySet()) {
                Object requiredValue = requiredOptions.get(key);
                if (requiredValue instanceof String) {
                  if (!requiredValue.equals(values.get(key))) {
                    applicable = false;
                    break;
                  }
                }
                else {
                  LOG.warn(String.format("Unknown required value type: %s", requiredValue.toString()));
                }
              }
            }
          }
        }
      }

      // Prefer the plist's MainTemplateFile, after macro substitution, resolved against the chosen
      // location; if that file was not produced, fall back to the first copied file.
      String mainFile = plist.getString("MainTemplateFile");
      if (mainFile != null) {
        mainFile = XcodeTemplateUtil.substituteMacros(project, mainFile, substitutionMap, null);
        File mainFileFile = new File(location, mainFile);
        if (mainFileFile.exists()) {
          return mainFileFile.getPath();
        }
      }

      // An empty copy result is logged as an error and yields null.
      if (files.isEmpty()) {
        LOG.error("No generated files for template " + getFile() + "\n" + getPlist());
      }
      else {
        return files.get(0).getPath();
      }
    }
    catch (IOException e) {
      LOG.error(e);
    }
    return null;
  }

  /**
   * Collects the identifiers of options flagged Required, except productName, and asserts each one
   * appears as a key in values; a key present with a null value still counts.
   */
  private void checkRequiredOptions(Map<String, Object> values, List<Map<String, Object>> options) {
    List<String> required = new ArrayList<String>();
    for (Map<String, Object> opt : options) {
      if (XcodeTemplateUtil.isTrue(opt.get("Required"))) {
        final String id = (String)opt.get("Identifier");
        if (!isProductNameOption(id)) {
          required.add(id);
        }
      }
    }
    required.removeAll(values.keySet());
    LOG.assertTrue(required.isEmpty(), "Required options not found: " + required);
  }

  /**
   * The base name comes from ___FILEBASENAME___ or, if that is absent, from ___FILENAME___ without
   * its extension (Foo.m gives Foo), so at least one of the two must be present. ___FILENAME___ is
   * put into the map only when given.
   */
  private void fillFileNameMacros(Map<String, Object> values, Map<String, String> substitutionMap) {
    String fileName = (String)values.get("___FILENAME___");
    String fileBaseName = (String)values.get("___FILEBASENAME___");
    if (fileBaseName == null && fileName != null) {
      fileBaseName = FileUtil.getNameWithoutExtension(fileName);
    }
    LOG.assertTrue(fileBaseName != null);

    if (fileName != null) substitutionMap.put("___FILENAME___", fileName);
    substitutionMap.put("___FILEBASENAME___", fileBaseName);
    substitutionMap.put("___FILEBASENAMEASIDENTIFIER___", XcodeTemplateUtil.escape(fileBaseName, '_', true));
    substitutionMap.put("___PROJECTNAME___", (String)values.get("___PROJECTNAME___"));
  }

  /**
   * Builds a folder name by going through the plist options in order. Each string value is
   * appended as it stands. An option set to true appends its identifier. A false option appends
   * Default, but only if nothing has been appended yet. Other value types are skipped. Example:
   * withXIB=true followed by Language=Swift gives withXIBSwift. Without Options, the template
   * folder itself is returned.
   */
  private File resolveOutputDirectory(Map<String, Object> values) {
    final List options = getPlist().getAttribute("Options", List.class);
    File toDirectory = getFile().getParentFile();

    if (options != null) {
      final StringBuilder dirName = new StringBuilder();
      for (Object opt : options) {
        Map option = (Map)opt;
        String id = (String)option.get("Identifier");
        Object value = values.get(id);

        if (value instanceof String) {
          dirName.append((String)value);
        }
        else if (value instanceof Boolean) {
          if (Boolean.TRUE.equals(value)) {
            dirName.append(id);
          }
          else {
            if (dirName.length() == 0) dirName.append("Default");
          }
        }
      }

      File targetDir = new File(toDirectory, dirName.toString());
      // When no folder of that name exists, the first listed subfolder is used, or the template
      // folder itself if it has none.
      if (!targetDir.exists()) {
        File[] children = toDirectory.listFiles(FileUtilRt.ALL_DIRECTORIES);
        targetDir = children.length > 0 ? children[0] : toDirectory;
      }
      toDirectory = targetDir;
    }
    return toDirectory;
  }

  @Override
  public void iterateOptions(@NotNull OptionConsumer consumer) {
    final Plist plist = getPlist();
    // The template named Empty asks for the full name with extension, others for the base name
    // only; the location option always follows.
    if ("Empty".equals(getPlist().getString("Name"))) {
      consumer.consume(Type.TEXT, "___FILENAME___", "File name", "The name of the file with extension", null,
                       plist.getString("DefaultCompletionName"), true);
    }
    else {
      consumer.consume(Type.TEXT, "___FILEBASENAME___", "File name", "The name of the file without extension", null,
                       plist.getString("DefaultCompletionName"), true);
    }
    consumer.consume(Type.TEXT, "___LOCATION___", "Location", "Folder to put newly created file to", null, null, true);
    final List options = plist.getAttribute("Options", List.class);
    if (options != null) {
      for (Object opt : options) {
        final Map option = (Map)opt;
        final String optionId = (String)option.get("Identifier");
        // productName, options of unknown type and build settings are not offered to the consumer.
        if (isProductNameOption(optionId)) continue;
        Type type = Type.findValue((String)option.get("Type"));
        if (type == null) continue;
        Object values = null;
        switch (type) {
          case BUILDSETTING:
            continue;
          // POPUP is shown as COMBO and falls through so that both read their choices from Values.
          case POPUP:
            type = Type.COMBO;
          case COMBO:
            values = option.get("Values");
            break;
        }
        // Other types pass null values; the option's Default and Required flags are passed
        // through.
        consumer.consume(type, optionId, (String)option.get("Name"), (String)option.get("Description"), values, option.get("Default"),
                         XcodeTemplateUtil.isTrue(option.get("Required")));
      }
    }
  }

  private boolean isProductNameOption(String id) {
    return "productName".equals(id);
  }
}
