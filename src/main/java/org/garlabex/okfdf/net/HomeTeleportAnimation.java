/*
 * Plays the teleport effects around a player's move. A portal-and-end-rod burst sounds at the
 * starting point before the move. A higher-pitched burst and a short rising particle spiral follow
 * only if the teleport succeeds. The spiral runs as a repeating scheduler task that follows the
 * player's current position.
 */
package org.garlabex.okfdf.net;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class HomeTeleportAnimation {

    private HomeTeleportAnimation() {
    }

    /**
     * Returns the result of player.teleport. On failure only the departure burst has played and no
     * arrival effects run.
     */
    public static boolean teleport(Player player, Location destination, Plugin plugin) {
        Location origin = player.getLocation().clone();
        playBurst(origin, 0.8f);

        if (!player.teleport(destination)) {
            return false;
        }

        playBurst(player.getLocation(), 1.2f);
        playArrivalSpiral(player, plugin);
        return true;
    }

    /**
     * Does nothing when the location has no world. Particles are lifted about one block so they
     * centre on the body, and pitch sets the sound's tone.
     */
    private static void playBurst(Location location, float pitch) {
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        world.spawnParticle(Particle.PORTAL, location.clone().add(0, 1, 0), 60, 0.45, 0.75, 0.45, 0.08);
        world.spawnParticle(Particle.END_ROD, location.clone().add(0, 0.8, 0), 12, 0.25, 0.45, 0.25, 0.02);
        world.playSound(location, Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, pitch);
    }

    private static void playArrivalSpiral(Player player, Plugin plugin) {
        // Starts at once and repeats every 2 server ticks. It draws on tick values 0 to 8, nine
        // runs in all, and cancels itself on the tenth run or as soon as the player goes offline.
        new BukkitRunnable() {
            private int tick = 0;

            @Override
            public void run() {
                if (!player.isOnline() || tick > 8) {
                    cancel();
                    return;
                }

                Location base = player.getLocation();
                World world = base.getWorld();
                if (world == null) {
                    cancel();
                    return;
                }

                // Ring of particles that widens and rises a little on each run
                double radius = 0.45 + (tick * 0.035);
                // At tick 8 the radius is 0.45 + 0.28 = 0.73 and the height is 0.25 + 1.28 = 1.53
                // blocks.
                double y = 0.25 + (tick * 0.16);
                for (int i = 0; i < 14; i++) {
                    // The 14 points are spaced 2π/14 apart, and the whole ring turns 0.65 rad per
                    // run, which gives the spiral look.
                    double angle = (tick * 0.65) + ((Math.PI * 2 * i) / 14);
                    Location particleLocation = base.clone().add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
                    world.spawnParticle(Particle.PORTAL, particleLocation, 1, 0, 0, 0, 0.02);
                }

                tick++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
}
