/*
 * Holds one named position: the world's name, the coordinates, the facing and the creation time,
 * all fixed when the object is built. The world is kept by name, so getLocation looks it up again
 * on each call and gives null while no world of that name is loaded. Two getters turn the
 * coordinates and the creation time into display text.
 */
package org.garlabex.okfdf.net;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Um lugar com nome em um mundo, com a data em que foi criado
 */
public class Home {

    /**
     * Day, month and four-digit year, then the hour on a 24-hour clock, so an afternoon time shows
     * as 14:07 rather than 2:07.
     */
    private static final DateTimeFormatter CREATED_AT_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private final String name;
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final LocalDateTime createdAt;

    /**
     * Reads the world's name from the location, so the location must carry a world. The creation
     * time is the server's current local time.
     */
    public Home(String name, Location location) {
        this(name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(), LocalDateTime.now());
    }

    public Home(String name, String worldName, double x, double y, double z, float yaw, float pitch, LocalDateTime createdAt) {
        this.name = name;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public Location getLocation() {
        World world = Bukkit.getWorld(worldName);
        return world == null ? null : new Location(world, x, y, z, yaw, pitch);
    }

    public String getFormattedLocation() {
        // Rounds each coordinate to one decimal using the default locale. For example, 100.25, 64
        // and -3.75 give "100.3, 64.0, -3.8" where that locale uses a dot.
        return String.format("%.1f, %.1f, %.1f", x, y, z);
    }

    public String getFormattedCreatedAt() {
        return createdAt.format(CREATED_AT_FORMAT);
    }
}
