// Stand-in for the C-family engine's icon holder: the project-model icons (blank placeholders).
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class CidrProjectModelIcons {
  private CidrProjectModelIcons() {
  }

  public static final Icon Framework = IconLoader.getIcon("/icons/CidrProjectModelIcons/Framework.svg", CidrProjectModelIcons.class);
}
