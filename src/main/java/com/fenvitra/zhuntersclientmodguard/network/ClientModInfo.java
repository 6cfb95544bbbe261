/*
 * Immutable triple of one mod's id, display name and version as exchanged during login.
 */
package com.fenvitra.zhuntersclientmodguard.network;

public record ClientModInfo(String id, String name, String version) {
}
