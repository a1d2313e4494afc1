// Stand-in for the IDE platform: the platform's own icon set (blank placeholders here).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Holds platform icons as constants in nested classes, one class per group, and each path names an
 * SVG resource that IconLoader.getIcon resolves against AllIcons. Java loads a group's icons all
 * at once, when that nested class is first used, so the first access to any one icon also loads
 * every other icon of its group. Only the icons listed here exist, unlike the platform's far
 * larger set.
 */
public final class AllIcons {
  public static final class RunConfigurations {
    public static final Icon Application = IconLoader.getIcon("/runConfigurations/application.svg", AllIcons.class);
    public static final Icon Junit = IconLoader.getIcon("/runConfigurations/junit.svg", AllIcons.class);
  }

  public static final class Modules {
    public static final Icon SourceRoot = IconLoader.getIcon("/modules/sourceRoot.svg", AllIcons.class);
  }

  public static final class FileTypes {
    public static final Icon Config = IconLoader.getIcon("/fileTypes/config.svg", AllIcons.class);
    public static final Icon Xml = IconLoader.getIcon("/fileTypes/xml.svg", AllIcons.class);
    public static final Icon Properties = IconLoader.getIcon("/fileTypes/properties.svg", AllIcons.class);
    public static final Icon Text = IconLoader.getIcon("/fileTypes/text.svg", AllIcons.class);
    public static final Icon Any = IconLoader.getIcon("/fileTypes/any.svg", AllIcons.class);
    public static final Icon Any_type = IconLoader.getIcon("/fileTypes/any_type.svg", AllIcons.class);
    public static final Icon UiForm = IconLoader.getIcon("/fileTypes/uiForm.svg", AllIcons.class);
  }

  public static final class Gutter {
    public static final Icon ImplementedMethod = IconLoader.getIcon("/gutter/implementedMethod.svg", AllIcons.class);
    public static final Icon OverridenMethod = IconLoader.getIcon("/gutter/overridenMethod.svg", AllIcons.class);
    public static final Icon OverridingMethod = IconLoader.getIcon("/gutter/overridingMethod.svg", AllIcons.class);
    public static final Icon ImplementingMethod = IconLoader.getIcon("/gutter/implementingMethod.svg", AllIcons.class);
  }

  public static final class Nodes {
    public static final Icon IdeaProject = IconLoader.getIcon("/nodes/ideaProject.svg", AllIcons.class);
    public static final Icon FilePrivate = IconLoader.getIcon("/nodes/filePrivate.svg", AllIcons.class);
    public static final Icon Lambda = IconLoader.getIcon("/nodes/lambda.svg", AllIcons.class);
    public static final Icon DataTables = IconLoader.getIcon("/nodes/dataTables.svg", AllIcons.class);
    public static final Icon Class = IconLoader.getIcon("/nodes/class.svg", AllIcons.class);
    public static final Icon Method = IconLoader.getIcon("/nodes/method.svg", AllIcons.class);
    public static final Icon Field = IconLoader.getIcon("/nodes/field.svg", AllIcons.class);
    public static final Icon Function = IconLoader.getIcon("/nodes/function.svg", AllIcons.class);
    public static final Icon Variable = IconLoader.getIcon("/nodes/variable.svg", AllIcons.class);
    public static final Icon Parameter = IconLoader.getIcon("/nodes/parameter.svg", AllIcons.class);
    public static final Icon Folder = IconLoader.getIcon("/nodes/folder.svg", AllIcons.class);
    public static final Icon Module = IconLoader.getIcon("/nodes/module.svg", AllIcons.class);
  }

  public static final class General {
    public static final Icon ImplementingMethod = IconLoader.getIcon("/general/implementingMethod.svg", AllIcons.class);
    public static final Icon OverridingMethod = IconLoader.getIcon("/general/overridingMethod.svg", AllIcons.class);
    public static final Icon Show = IconLoader.getIcon("/general/show.svg", AllIcons.class);
    public static final Icon Show_to_implement = IconLoader.getIcon("/general/show_to_implement.svg", AllIcons.class);
    public static final Icon Filter = IconLoader.getIcon("/general/filter.svg", AllIcons.class);
    public static final Icon Error = IconLoader.getIcon("/general/error.svg", AllIcons.class);
    public static final Icon Warning = IconLoader.getIcon("/general/warning.svg", AllIcons.class);
    public static final Icon Information = IconLoader.getIcon("/general/information.svg", AllIcons.class);
  }

  public static final class Hierarchy {
    public static final Icon Base = IconLoader.getIcon("/hierarchy/base.svg", AllIcons.class);
    public static final Icon Subtypes = IconLoader.getIcon("/hierarchy/subtypes.svg", AllIcons.class);
    public static final Icon Supertypes = IconLoader.getIcon("/hierarchy/supertypes.svg", AllIcons.class);
  }

  public static final class Actions {
    public static final Icon StartDebugger = IconLoader.getIcon("/actions/startDebugger.svg", AllIcons.class);
    public static final Icon Install = IconLoader.getIcon("/actions/install.svg", AllIcons.class);
    public static final Icon Refresh = IconLoader.getIcon("/actions/refresh.svg", AllIcons.class);
    public static final Icon Checked = IconLoader.getIcon("/actions/checked.svg", AllIcons.class);
  }

  public static final class ObjectBrowser {
    public static final Icon VisibilitySort = IconLoader.getIcon("/objectBrowser/visibilitySort.svg", AllIcons.class);
    public static final Icon SortByType = IconLoader.getIcon("/objectBrowser/sortByType.svg", AllIcons.class);
  }

  public static final class Ide {
    public static final Icon External = IconLoader.getIcon("/ide/external.svg", AllIcons.class);
  }
}
