/*
 * Stand-in for a Bukkit player: every message he gets is kept in messages and printed as "[NAME] text" (chat
 * components and the action bar flattened to text, the components also kept), every packet delivered to him in packets;
 * the inventory he opens is printed too.
 */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<Object> packets = new CopyOnWriteArrayList<>();
    public final List<BaseComponent> components = new CopyOnWriteArrayList<>();
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op, sneaking;
    private Inventory openInventory;

    public Player(String name, UUID uuid, Location location) {
        super(EntityType.PLAYER, location, uuid, 20);
        this.name = name;
    }

    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean hasPermission(String permission) { return op; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getOpenInventory() { return openInventory; }
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println("[" + name + "] opens " + inventory.getTitle() + " (" + inventory.getSize() + " slots)");
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Chat as the client sends it: a text that starts with / is a command, run unless its preprocess event is cancelled. */
    public void chat(String message) {
        if (!message.startsWith("/")) {
            Bukkit.getServer().getLogger().info("<" + name + "> " + message);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) Bukkit.getServer().dispatchCommand(this, event.getMessage().substring(1));
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            Player.this.components.addAll(java.util.Arrays.asList(components));
            Player.this.sendMessage(BaseComponent.toPlainText(components));
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) { sendMessage(components); }
    }
}
