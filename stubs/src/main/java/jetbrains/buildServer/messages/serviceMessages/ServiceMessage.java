// Stand-in for the service-message library (served only by its maker): one `##service[name key='value' ...]` message.
package jetbrains.buildServer.messages.serviceMessages;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceMessage {
  private final String myMessageName;
  private final Map<String, String> myAttributes;

  public ServiceMessage(String messageName, Map<String, String> attributes) {
    myMessageName = messageName;
    myAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
  }

  public String getMessageName() {
    return myMessageName;
  }

  public Map<String, String> getAttributes() {
    return myAttributes;
  }

  /** Hands the message to the visitor. */
  public void visit(ServiceMessageVisitor visitor) {
    visitor.visitServiceMessage(this);
  }

  /** The message in its text form, values escaped with `|`. */
  public String asString() {
    StringBuilder out = new StringBuilder("##service[").append(myMessageName);
    myAttributes.forEach((k, v) -> out.append(' ').append(k).append("='").append(escape(v)).append('\''));
    return out.append(']').toString();
  }

  /**
   * This stub leaves the next-line, line-separator and paragraph-separator characters (U+0085,
   * U+2028, U+2029) as they are, while the library escapes them as |x, |l and |p.
   */
  private static String escape(String value) {
    StringBuilder out = new StringBuilder();
    for (char c : value.toCharArray()) {
      switch (c) {
        case '\n' -> out.append("|n");
        case '\r' -> out.append("|r");
        case '\'' -> out.append("|'");
        case '|' -> out.append("||");
        case '[' -> out.append("|[");
        case ']' -> out.append("|]");
        default -> out.append(c);
      }
    }
    return out.toString();
  }

  @Override
  public String toString() {
    return asString();
  }
}
