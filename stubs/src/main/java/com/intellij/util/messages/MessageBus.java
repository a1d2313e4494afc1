// Stand-in for the IDE platform: the message bus of the application or a project; publishing calls every handler
// subscribed to the topic, in subscription order, on the publishing thread; the application's bus passes its messages
// on to the buses of the open projects (its children).
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.WeakHashMap;

public class MessageBus {
  private static final Map<Object, MessageBus> ourBuses = new WeakHashMap<>();

  private final List<Connection> myConnections = new CopyOnWriteArrayList<>();
  /** Whether this is the application's bus, which also calls the listeners the plug-in descriptors declare. */
  private final boolean myApplicationBus;

  private MessageBus(boolean applicationBus) {
    myApplicationBus = applicationBus;
  }

  public MessageBus() {
    this(false);
  }

  /** The bus of an owner (the application or a project), made on first request. */
  public static MessageBus forOwner(Object owner) {
    synchronized (ourBuses) {
      return ourBuses.computeIfAbsent(owner, o -> new MessageBus(o instanceof com.intellij.openapi.application.Application));
    }
  }

  /** The buses of the projects not disposed (a closed project's bus hears nothing more). */
  private static List<MessageBus> openProjectBuses() {
    List<MessageBus> result = new ArrayList<>();
    synchronized (ourBuses) {
      ourBuses.forEach((owner, bus) -> {
        if (!bus.myApplicationBus && !((com.intellij.openapi.components.ComponentManager)owner).isDisposed()) result.add(bus);
      });
    }
    return result;
  }

  public MessageBusConnection connect() {
    Connection connection = new Connection();
    myConnections.add(connection);
    return connection;
  }

  /** A connection that ends with its parent; here it ends when disconnected. */
  public MessageBusConnection connect(Disposable parentDisposable) {
    return connect();
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return (L)Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        switch (method.getName()) {
          case "equals": return proxy == args[0];
          case "hashCode": return System.identityHashCode(proxy);
          default: return "Publisher of " + topic;
        }
      }
      List<Object> handlers = new ArrayList<>();
      if (myApplicationBus) handlers.addAll(com.intellij.idea.PluginRegistry.INSTANCE.applicationListeners(listenerClass));
      for (Connection connection : myConnections) handlers.addAll(connection.handlersOf(topic));
      if (myApplicationBus) for (MessageBus child : openProjectBuses()) for (Connection connection : child.myConnections) handlers.addAll(connection.handlersOf(topic));
      for (Object handler : handlers) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
  }

  private final class Connection implements MessageBusConnection {
    private final List<Object[]> mySubscriptions = new CopyOnWriteArrayList<>();

    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      mySubscriptions.add(new Object[]{topic, handler});
    }

    List<Object> handlersOf(Topic<?> topic) {
      List<Object> result = new ArrayList<>();
      for (Object[] each : mySubscriptions) {
        if (each[0] == topic) result.add(each[1]);
      }
      return result;
    }

    @Override
    public void disconnect() {
      myConnections.remove(this);
    }
  }
}
