// Stand-in for the Bukkit API: the player of the stand-in server, whose messages, menus and moves are printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.garlabex.standin.StandInServer;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> granted = new HashSet<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile Location location;
    private Inventory openInventory;
    private boolean op;

    public Player(String name, Location location) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location.clone(); }
    /**
     * Always true in this stub; in Bukkit it turns false once the player has left.
     */
    public boolean isOnline() { return true; }
    public Inventory getOpenInventory() { return openInventory; }
    public List<String> getReceived() { return received; }
    public void grant(String permission) { granted.add(permission); }
    public void setOp(boolean op) { this.op = op; }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped and the text is split into lines before it is kept and
        // printed; Bukkit delivers the message with its colours.
        for (String line : ChatColor.stripColor(message).split("\n")) {
            received.add(line);
            StandInServer.print(name + " <- " + line);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return granted.contains(permission) || StandInServer.current().permissionDefault(permission, op);
    }

    /**
     * Always succeeds here and fires no event. In Bukkit a cancelled teleport event, among other
     * cases, makes it return false.
     */
    public boolean teleport(Location destination) {
        location = destination.clone();
        StandInServer.print(name + " teleported to " + location);
        return true;
    }

    public boolean performCommand(String command) {
        return StandInServer.current().dispatch(this, command);
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        StandInServer.print(name + " opened \"" + ChatColor.stripColor(inventory.getTitle()) + "\" (" + inventory.getSize() + " slots)");
        int panes = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType().name().endsWith("GLASS_PANE")) {
                panes++;
            } else if (item != null) {
                StandInServer.print("  " + slot + ": " + item.getType() + " \"" + ChatColor.stripColor(item.getItemMeta().getDisplayName())
                        + "\" " + ChatColor.stripColor(String.join(" | ", item.getItemMeta().getLore())));
            }
        }
        StandInServer.print("  (+" + panes + " border glass panes)");
    }

    public void closeInventory() {
        openInventory = null;
        StandInServer.print(name + " closed the inventory");
    }
}
