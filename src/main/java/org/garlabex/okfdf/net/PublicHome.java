/*
 * Extends a home with the UUID and name of the player who created it, both fixed at construction.
 * PlayerSnapshot carries that pair into the first constructor, which takes the time from Home as
 * now. The second constructor takes every field separately, including the creation time.
 */
package org.garlabex.okfdf.net;

import java.time.LocalDateTime;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Home publica: uma home com o jogador que a criou
 */
public class PublicHome extends Home {

    public record PlayerSnapshot(UUID uuid, String name) {
    }

    private final UUID creatorUUID;
    private final String creatorName;

    public PublicHome(String name, PlayerSnapshot creator, Location location) {
        super(name, location);
        this.creatorUUID = creator.uuid();
        this.creatorName = creator.name();
    }

    public PublicHome(String name, UUID creatorUUID, String creatorName, String worldName, double x, double y, double z,
                      float yaw, float pitch, LocalDateTime createdAt) {
        super(name, worldName, x, y, z, yaw, pitch, createdAt);
        this.creatorUUID = creatorUUID;
        this.creatorName = creatorName;
    }

    public UUID getCreatorUUID() {
        return creatorUUID;
    }

    public String getCreatorName() {
        return creatorName;
    }
}
