// Stand-in for the Bukkit API: a world of the stand-in server, which prints the effects it is asked for.
package org.bukkit;

import org.bukkit.generator.WorldInfo;
import org.garlabex.standin.StandInServer;

public class World implements WorldInfo {
    private final String name;
    private String lastEffect;

    public World(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        effect("particle " + particle + " x" + count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effect("sound " + sound + " at " + location);
    }

    // Briefly: a run of the same effect is printed once.
    private synchronized void effect(String effect) {
        if (!effect.equals(lastEffect)) {
            StandInServer.print("[" + name + "] " + effect);
        }
        lastEffect = effect;
    }
}
