// Stand-in for the host IDE API (microservices support): an intention that orders itself among the
// microservices intentions by a priority number.
package com.intellij.microservices.intention;

public interface MicroservicesIntentionPriorityComparableAction {
  int getMicroservicesActionPriority();
}
