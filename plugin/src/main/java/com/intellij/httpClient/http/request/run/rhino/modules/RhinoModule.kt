package com.intellij.httpClient.http.request.run.rhino.modules

/** A `.js` module file a Rhino script loaded through `import`, by its source name (the file's path). */
typealias RhinoModule = String
