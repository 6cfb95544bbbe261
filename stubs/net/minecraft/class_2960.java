// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, equal by value.
package net.minecraft;

public record class_2960(String namespace, String path) {
}
