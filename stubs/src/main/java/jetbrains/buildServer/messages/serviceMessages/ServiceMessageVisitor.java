// Stand-in for the service-message library (served only by its maker): receives parsed service messages.
package jetbrains.buildServer.messages.serviceMessages;

public interface ServiceMessageVisitor {
  void visitServiceMessage(ServiceMessage message);
}
