// Stand-in for the host IDE API: a frame of a page in the embedded browser; the stand-in has only main frames, passed as null.
package org.cef.browser;

public interface CefFrame {
}
