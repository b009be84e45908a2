// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.*;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    /** Stand-in only: the action-bar and chat messages received, as plain text. */
    public final List<String> actionBars = new ArrayList<>(), messages = new ArrayList<>();

    public Player(Location location) { super(location, 1.62); }

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isOnline() { return online; }
    @Override public void sendActionBar(Component message) { actionBars.add(PlainTextComponentSerializer.plainText().serialize(message)); }
    @Override public void sendMessage(Component message) { messages.add(PlainTextComponentSerializer.plainText().serialize(message)); }

    /** Stand-in only: a right-click as the host fires it, main hand then, unless cancelled, off hand. */
    public boolean rightClick(Block block) { return fire(hand -> new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block, hand)); }
    public boolean rightClick(Entity entity) { return fire(hand -> new PlayerInteractEntityEvent(this, entity, hand)); }

    private boolean fire(Function<EquipmentSlot, Event> event) {
        Event main = event.apply(EquipmentSlot.HAND);
        getServer().getPluginManager().callEvent(main);
        if (!main.isCancelled()) getServer().getPluginManager().callEvent(event.apply(EquipmentSlot.OFF_HAND));
        return main.isCancelled();
    }

    /** Disconnects the player: the quit event is fired, then the player leaves. */
    public void kick() {
        getServer().getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
        getServer().quit(this);
        remove();
    }
}
