/*
 * Checks that the proxy host enables MOTDPassthrough and that its top-level plugin property then
 * holds that instance.
 */
package fr.pellerex.minecraft

import java.io.File
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.BungeeHost

class MOTDPassthroughTest {
    @Test
    fun `the proxy enables the plug-in, which assigns plugin`(@TempDir dir: File) {
        val proxy = BungeeHost(dir)
        proxy.load(File("target/classes"))
        val enabled = proxy.pluginManager.getPlugin("MOTDPassthrough")
        // The getter is found through the plug-in's own class loader, so the static it reads is
        // the one the loaded plug-in set.
        val held = enabled.javaClass.classLoader.loadClass("fr.pellerex.minecraft.MOTDPassthroughKt").getMethod("getPlugin").invoke(null)
        assertSame(enabled, held)
    }
}
