// Stand-in for Minecraft's Formatting (chat colours); the console shows plain text.
package net.minecraft;

public enum class_124 {
    field_1075, field_1080, field_1068, field_1060, field_1061, field_1054
}
