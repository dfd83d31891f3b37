// Stand-in for the host IDE API: marks an extension that works while indexes are built. The
// stand-in's indexes are always ready, so the mark changes nothing here.
package com.intellij.openapi.project;

public interface DumbAware {
}
