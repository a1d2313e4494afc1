// Stand-in for the IDE platform: the platform's own icon set (blank placeholders here).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class AllIcons {
  public static final class RunConfigurations {
    public static final Icon Application = IconLoader.getIcon("/runConfigurations/application.svg", AllIcons.class);
  }

  public static final class Modules {
    public static final Icon SourceRoot = IconLoader.getIcon("/modules/sourceRoot.svg", AllIcons.class);
  }

  public static final class FileTypes {
    public static final Icon Config = IconLoader.getIcon("/fileTypes/config.svg", AllIcons.class);
    public static final Icon Xml = IconLoader.getIcon("/fileTypes/xml.svg", AllIcons.class);
    public static final Icon Properties = IconLoader.getIcon("/fileTypes/properties.svg", AllIcons.class);
    public static final Icon Text = IconLoader.getIcon("/fileTypes/text.svg", AllIcons.class);
  }

  public static final class Gutter {
    public static final Icon ImplementedMethod = IconLoader.getIcon("/gutter/implementedMethod.svg", AllIcons.class);
    public static final Icon OverridenMethod = IconLoader.getIcon("/gutter/overridenMethod.svg", AllIcons.class);
  }
}
