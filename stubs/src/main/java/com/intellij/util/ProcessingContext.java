// Stand-in for the host IDE API: the context a reference provider is called with (nothing is kept in it here).
package com.intellij.util;

public class ProcessingContext {
}
