/*
 * Bundles the inputs needed to run clang on one source file: its name, directory and text, an
 * optional companion header with its own text, the language kind, the Xcode build configuration,
 * the owning project, ARC and include-path flags, and the run mode. The package-private
 * constructor assigns every field once, and the class exposes only getters, so an instance does
 * not change after it is built. The nested Mode ties each kind of clang run to an inspection
 * class, so callers can check whether that run is switched on in the project's inspection profile
 * before starting it.
 */
package com.jetbrains.objc.daemon.clang;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.objc.inspections.OCClangAnalyzerInspection;
import com.jetbrains.objc.inspections.OCClangCompilerInspection;
import com.jetbrains.objc.inspections.OCClangInspectionBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCClangFileInfo {
  private String fileName;
  private String headerFileName;
  private String parentDir;
  private String content;
  private String headerContent;
  private boolean header;
  private OCLanguageKind kind;
  private XCBuildConfiguration configuration;
  private boolean arc;
  private boolean includePaths;
  @NotNull
  private Project project;
  private Mode clangMode;

  /**
   * Each constant carries the inspection class whose enabled state decides whether this kind of
   * clang run happens.
   */
  public enum Mode {
    COMPILE(OCClangCompilerInspection.class),
    ANALYZE(OCClangAnalyzerInspection.class);

    private Class<? extends OCClangInspectionBase> inspectionClass;

    Mode(Class<? extends OCClangInspectionBase> inspectionClass) {
      this.inspectionClass = inspectionClass;
    }

    /**
     * In unit-test mode this always returns true and skips the profile. Otherwise it looks up the
     * display key by the inspection class's simple name. For example, ANALYZE looks up
     * "OCClangAnalyzerInspection". It returns false when no key is registered under that name, and
     * otherwise returns whether the project's current profile enables that tool.
     */
    public boolean isEnabled(Project project) {
      if (ApplicationManager.getApplication().isUnitTestMode()) return true;
      final InspectionProfile inspectionProfile = InspectionProjectProfileManager.getInstance(project).getInspectionProfile();
      final HighlightDisplayKey key = HighlightDisplayKey.find(inspectionClass.getSimpleName());
      return key != null && inspectionProfile.isToolEnabled(key);
    }
  }

  /**
   * The argument order differs from the field order, since project comes before arc and
   * includePaths, so callers must pass the booleans in the order shown here.
   */
  OCClangFileInfo(String fileName,
                  @Nullable String headerFileName,
                  String parentDir,
                  String content,
                  String headerContent,
                  boolean header,
                  OCLanguageKind kind,
                  XCBuildConfiguration configuration,
                  @NotNull Project project,
                  boolean arc,
                  boolean includePaths,
                  Mode clangMode) {
    this.fileName = fileName;
    this.headerFileName = headerFileName;
    this.parentDir = parentDir;
    this.content = content;
    this.headerContent = headerContent;
    this.header = header;
    this.kind = kind;
    this.configuration = configuration;
    this.project = project;
    this.arc = arc;
    this.includePaths = includePaths;
    this.clangMode = clangMode;
  }

  public String getFileName() {
    return fileName;
  }

  @Nullable
  public String getHeaderFileName() {
    return headerFileName;
  }

  public String getParentDir() {
    return parentDir;
  }

  public String getContent() {
    return content;
  }

  @Nullable
  public String getHeaderContent() {
    return headerContent;
  }

  public boolean isHeader() {
    return header;
  }

  public OCLanguageKind getKind() {
    return kind;
  }

  public XCBuildConfiguration getConfiguration() {
    return configuration;
  }

  public boolean isArc() {
    return arc;
  }

  @NotNull
  public Project getProject() {
    return project;
  }

  public boolean useIncludePaths() {
    return includePaths;
  }

  public Mode getClangMode() {
    return clangMode;
  }
}
