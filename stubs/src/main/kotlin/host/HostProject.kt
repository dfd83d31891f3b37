// Stand-in for the host IDE: the project, a folder on disk with its project services (persistent ones keep
// their state in DIR/.idea/workspace.xml, see StateStore).
package host

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class HostProject(val baseDir: Path) : UserDataHolderBase(), Project {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  @Volatile
  private var disposed = false

  override fun getName(): String = baseDir.fileName?.toString() ?: baseDir.toString()

  override fun getBasePath(): String = baseDir.toString()

  override fun isDisposed(): Boolean = disposed

  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(serviceClass: Class<T>): T {
    services[serviceClass]?.let { return it as T }
    synchronized(services) {
      return services.getOrPut(serviceClass) {
        Descriptor.instantiate(Descriptor.serviceImplementation(serviceClass, "com.intellij.projectService"), this)
          .also { StateStore.load(baseDir, it) }
      } as T
    }
  }

  /** Stores the state of the project's persistent services, and of the application's, in DIR/.idea/workspace.xml. */
  fun saveState() {
    StateStore.save(baseDir, services.values + Descriptor.createdApplicationServices)
  }

  override fun dispose() {
    disposed = true
  }

  companion object {
    /** The project the launcher opened; the stand-in has one project at a time. */
    @Volatile
    @JvmStatic
    var current: HostProject? = null
  }
}
