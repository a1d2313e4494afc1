// Stand-in for the C-family engine: how a language's code style page is laid out: custom options (a field of the
// language's custom settings with its title, group, anchor and choices), renamed and moved standard options, and the
// reader of the page's sample texts.
package com.jetbrains.cidr.lang.settings;

import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class OCCustomOption {
  private OCCustomOption() {
  }

  public static final class CustomOption {
    public final String fieldName;
    public final String title;
    public final String groupName;
    public final CodeStyleSettingsCustomizable.OptionAnchor anchor;
    public final String anchorFieldName;
    public final Object[] options;

    public CustomOption(String fieldName, String title, String groupName) {
      this(fieldName, title, groupName, null, null);
    }

    public CustomOption(String fieldName, String title, String groupName, CodeStyleSettingsCustomizable.OptionAnchor anchor,
                        String anchorFieldName, Object... options) {
      this.fieldName = fieldName;
      this.title = title;
      this.groupName = groupName;
      this.anchor = anchor;
      this.anchorFieldName = anchorFieldName;
      this.options = options;
    }
  }

  public static final class RenameAction {
    public final String from;
    public final String to;

    public RenameAction(String from, String to) {
      this.from = from;
      this.to = to;
    }
  }

  public static final class MoveAction {
    public final String[] options;
    public final String group;

    public MoveAction(String group, String... options) {
      this.group = group;
      this.options = options;
    }
  }

  public static final class ResourceReader {
    private ResourceReader() {
    }

    /** The text of a resource beside the class (a code style page's sample); null if there is none. */
    public static String readExampleString(Class<?> aClass, String path) {
      try (InputStream in = aClass.getResourceAsStream(path)) {
        return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        return null;
      }
    }
  }
}
