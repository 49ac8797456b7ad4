/*
 * Four directions for shifting a menu item one cell, with wraparound.
 */
package fr.pellerex.minecraft

enum class Direction {
    up, down, left, right
}
