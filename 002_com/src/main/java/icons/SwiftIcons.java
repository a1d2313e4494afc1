/*
 * Holds Swift icons, loaded through IconLoader from resources relative to this class.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class SwiftIcons {
    private static Icon load(String path) {
        return IconLoader.getIcon(path, SwiftIcons.class);
    }

    public static final Icon FileType_Swift = SwiftIcons.load("/icons/FileType_Swift.png");
}
