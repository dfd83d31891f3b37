package host

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LauncherTest {
  @Test
  fun `unknown command is refused`() {
    assertEquals(2, Main.run(listOf("no-such-command")))
  }
}
