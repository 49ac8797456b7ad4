/*
 * Stores the BungeeCord plugin instance globally once the proxy enables it.
 */
package fr.pellerex.minecraft

import net.md_5.bungee.api.plugin.Plugin

/**
 * Reading this before onEnable runs throws UninitializedPropertyAccessException.
 */
lateinit var plugin: Plugin

class MOTDPassthrough : Plugin() {
    override fun onEnable() {
        plugin = this
    }
}
