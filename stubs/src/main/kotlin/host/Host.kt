// Stand-in for the host IDE: opens a folder as the project and registers the plug-in's languages,
// file types and element manipulators from its descriptor, beside the host's own file types (JSON, JavaScript, images,
// and XML and HTML as plain text types).
package host

import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.psi.ElementManipulator
import com.intellij.psi.ElementManipulators
import java.nio.file.Path
import javax.swing.Icon

object Host {
  private val registered by lazy {
    com.intellij.json.JsonFileType.INSTANCE  // JSON is a host language: loading it registers its parser and file type
    com.intellij.lang.javascript.JavaScriptFileType.INSTANCE  // so is JavaScript
    // the host's images plug-in: its image and SVG file types
    FileTypeManager.getInstance().registerFileType(org.intellij.images.fileTypes.impl.ImageFileType.INSTANCE, "png", "jpg", "jpeg", "gif", "bmp")
    FileTypeManager.getInstance().registerFileType(org.intellij.images.fileTypes.impl.SvgFileType.INSTANCE, "svg")
    FileTypeManager.getInstance().registerFileType(HostTextFileType("XML", "xml"), "xml")
    FileTypeManager.getInstance().registerFileType(HostTextFileType("HTML", "html"), "html", "htm")
    for (bean in Descriptor.beans("com.intellij.lang.parserDefinition")) {
      LanguageParserDefinitions.INSTANCE.register(bean.attributes["language"]!!, bean.instance as ParserDefinition)
    }
    for (bean in Descriptor.beans("com.intellij.fileType")) {
      val extensions = bean.attributes["extensions"].orEmpty().split(';').filter(String::isNotBlank)
      FileTypeManager.getInstance().registerFileType(bean.instance as FileType, *extensions.toTypedArray())
    }
    for (bean in Descriptor.beans("com.intellij.lang.elementManipulator")) {
      ElementManipulators.register(Descriptor.loadClass(bean.attributes["forClass"]!!), bean.instance as ElementManipulator<*>)
    }
    true
  }

  /** Opens [dir] as the current project. */
  fun openProject(dir: Path): HostProject {
    check(registered)
    return HostProject(dir.toAbsolutePath().normalize()).also { HostProject.current = it }
  }
}

/** A host file type of text that has no language here. */
private class HostTextFileType(private val name: String, private val extension: String) : FileType {
  override fun getName(): String = name

  override fun getDescription(): String = name

  override fun getDefaultExtension(): String = extension

  override fun getIcon(): Icon? = null

  override fun isBinary(): Boolean = false
}
