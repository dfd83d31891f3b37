// Stand-in for the host IDE API: the client an embedded browser talks to its pages through.
package com.intellij.ui.jcef;

public class JBCefClient {
}
