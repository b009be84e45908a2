// Stand-in for Paper's API.
package org.bukkit.entity;

import static org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK;
import static org.bukkit.inventory.EquipmentSlot.HAND;

import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.player.*;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    /** Stand-in only: the messages received, as plain text. */
    public final List<String> actionBars = new ArrayList<>(), messages = new ArrayList<>();

    public Player(Location location) { super(location, 1.62); }

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    /**
     * No game-mode change event fires here, unlike Paper.
     */
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isOnline() { return online; }
    @Override public void sendActionBar(Component message) { actionBars.add(PlainTextComponentSerializer.plainText().serialize(message)); }
    @Override public void sendMessage(Component message) { messages.add(PlainTextComponentSerializer.plainText().serialize(message)); }

    /** Stand-in only: a right-click with the main hand; true when cancelled. */
    public boolean rightClick(Block b) { return fire(new PlayerInteractEvent(this, RIGHT_CLICK_BLOCK, b, HAND)); }
    public boolean rightClick(Entity e) { return fire(new PlayerInteractEntityEvent(this, e, HAND)); }

    private boolean fire(Event event) {
        getServer().getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    public void kick() {
        getServer().getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
        // Only the quit event fires here, while Paper first fires a PlayerKickEvent, which
        // listeners may cancel.
        getServer().quit(this);
        remove();
    }
}
