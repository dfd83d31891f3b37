// Stand-in for the host IDE API: the message bus of a project or of the application: a message published on a topic goes to each subscriber of
// the topic at once, on the publishing thread.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageBus {
  private record Subscription(MessageBusConnection connection, Topic<?> topic, Object handler) { }

  private final List<Subscription> mySubscriptions = new CopyOnWriteArrayList<>();

  public @NotNull MessageBusConnection connect() {
    return new MessageBusConnection(this);
  }

  public @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  <L> void subscribe(MessageBusConnection connection, Topic<L> topic, L handler) {
    mySubscriptions.add(new Subscription(connection, topic, handler));
  }

  void disconnect(MessageBusConnection connection) {
    mySubscriptions.removeIf(s -> s.connection == connection);
  }

  /** A listener of [topic] that passes each call on to the topic's subscribers. */
  public <L> @NotNull L syncPublisher(@NotNull Topic<L> topic) {
    return topic.getListenerClass().cast(Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(), new Class[]{topic.getListenerClass()},
      (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        for (Subscription subscription : mySubscriptions) {
          if (subscription.topic == topic) method.invoke(subscription.handler, args);
        }
        return null;
      }));
  }

  private static final Map<Object, MessageBus> ourBuses = new java.util.WeakHashMap<>();

  /** The bus of [owner] (a project or the application), made on first use. */
  public static synchronized @NotNull MessageBus of(@NotNull Object owner) {
    return ourBuses.computeIfAbsent(owner, o -> new MessageBus());
  }
}
