package ch.lorenzo.lacci;

import io.papermc.paper.entity.Leashable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;

/**
 * Manages rope entities: invisible bats leashed between the lead knots of two
 * fences, together with pending connections, validation and cleanup.
 */
public final class RopeManager {

    /**
     * These scoreboard tags mark our bats; isRope and isPreview recognise bats only by them.
     */
    public static final String TAG_ROPE = "lacci_rope";
    public static final String TAG_PREVIEW = "lacci_preview";

    /** Height of the rope anchor above the base of the fence block. */
    private static final double ROPE_Y = 0.575;

    /** Scale applied to the hidden bats. */
    private static final double BAT_SCALE = 0.75;

    private final LacciPlugin plugin;
    private final NamespacedKey keyA, keyB, keyOwner;

    /** Connections in progress: player -> start fence and preview bat. */
    private final Map<UUID, Pending> pending = new HashMap<>();

    /** Bats currently being removed by the plugin itself. */
    private final Set<UUID> suppress = new HashSet<>();

    public RopeManager(LacciPlugin plugin) {
        this.plugin = plugin;
        // These keys name data stored on existing bats; changing them leaves saved ropes without
        // fence or owner data.
        this.keyA = new NamespacedKey("lacci", "a");
        this.keyB = new NamespacedKey("lacci", "b");
        this.keyOwner = new NamespacedKey("lacci", "owner");
    }

    // ---------------------------------------------------------------- basics

    public boolean isFence(Block b) {
        // A null block is never a fence.
        return b != null && Tag.FENCES.isTagged(b.getType());
    }

    public boolean isRope(Entity e) {
        return e instanceof Bat && e.getScoreboardTags().contains(TAG_ROPE);
    }

    public boolean isPreview(Entity e) {
        return e instanceof Bat && e.getScoreboardTags().contains(TAG_PREVIEW);
    }

    public boolean isOurs(Entity e) {
        return isRope(e) || isPreview(e);
    }

    /** Whether this entity is currently being removed by the plugin itself. */
    public boolean isSuppressed(Entity e) {
        return suppress.contains(e.getUniqueId());
    }

    /** Center of the fence block at the rope height. */
    public Location anchor(Block fence) {
        return fence.getLocation().add(0.5, ROPE_Y, 0.5);
    }

    /** Search range for ropes around a fence: max length plus 4, at least 16. */
    private int searchRadius() {
        // The bat sits at fence B, so a rope ending at A lies up to the max length away; for a max
        // length of 20 the radius is 24, for 5 it is 16.
        return Math.max(16, plugin.maxLength() + 4);
    }

    // --------------------------------------------------------------- storage

    private static int[] pos(Block b) {
        return new int[]{b.getX(), b.getY(), b.getZ()};
    }

    private Block readBlock(Entity e, NamespacedKey key) {
        int[] p = e.getPersistentDataContainer().get(key, PersistentDataType.INTEGER_ARRAY);
        // Data of the wrong length is treated as missing, which validate turns into removing the
        // rope.
        if (p == null || p.length != 3) return null;
        return e.getWorld().getBlockAt(p[0], p[1], p[2]);
    }

    /** First fence of the rope, whose knot holds the bat's leash. */
    public Block blockA(Entity rope) {
        return readBlock(rope, keyA);
    }

    /** Second fence of the rope, where the bat sits. */
    public Block blockB(Entity rope) {
        return readBlock(rope, keyB);
    }

    private UUID owner(Entity rope) {
        String s = rope.getPersistentDataContainer().get(keyOwner, PersistentDataType.STRING);
        if (s == null) return null;
        try {
            // A malformed owner string yields null, so no count is changed for that rope.
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether the chunk of this block is loaded; ropes and knots are never removed while it isn't. */
    private static boolean chunkLoaded(Block b) {
        // Shifting right by 4 converts block to chunk coordinates and floors negatives: x 31 gives
        // chunk 1, x -1 gives chunk -1.
        return b.getWorld().isChunkLoaded(b.getX() >> 4, b.getZ() >> 4);
    }

    /** Leash holder of the entity, or null if it isn't leashed or the holder can't be read. */
    private static Entity holderOf(Entity e) {
        if (e instanceof Leashable l && l.isLeashed()) {
            try {
                return l.getLeashHolder();
            } catch (IllegalStateException ignored) {
                return null;
            }
        }
        return null;
    }

    // ------------------------------------------------------------- geometry

    /** The lead knot hooked to a fence (null if there isn't one). */
    public LeashHitch findKnot(Block fence) {
        // The box is widened slightly so a knot whose position lies on the block's edge is still
        // found; the block check then rejects knots on neighbouring fences.
        for (Entity e : fence.getWorld().getNearbyEntities(
                BoundingBox.of(fence).expand(0.25),
                en -> en instanceof LeashHitch && en.isValid())) {
            // the knot must be on the fence block itself
            if (e.getLocation().getBlock().equals(fence)) return (LeashHitch) e;
        }
        return null;
    }

    private LeashHitch getOrCreateKnot(Block fence) {
        LeashHitch knot = findKnot(fence);
        return knot != null ? knot : fence.getWorld().spawn(fence.getLocation(), LeashHitch.class);
    }

    /**
     * Where the bat's feet go so that its eyes sit at the anchor, shifted up by the
     * configured rope-y-offset.
     */
    private Location feetAt(Block fence, Bat bat) {
        double offset = plugin.getConfig().getDouble("rope-y-offset", 0.0);
        // Feet y is anchor y minus (eye height minus offset); for a fence at y 64 with eye height
        // h and offset 0.1, feet y is 64.575 - h + 0.1.
        return anchor(fence).subtract(0, bat.getEyeHeight() - offset, 0);
    }

    /** Sets the bat's scale to {@link #BAT_SCALE} if it differs. */
    private static void applyScale(Bat b) {
        AttributeInstance scale = b.getAttribute(Attribute.SCALE);
        // The base value is written only when it differs, so repeated validation leaves it
        // unchanged.
        if (scale != null && scale.getBaseValue() != BAT_SCALE) scale.setBaseValue(BAT_SCALE);
    }

    /** Spawns a hidden bat at the anchor of the fence, then moves it to its feet position. */
    private Bat spawnHidden(Block fence, boolean preview) {
        Bat bat = spawnHiddenAt(anchor(fence), preview);
        // The bat's eye height is read from the spawned bat, after the callback has applied its
        // scale, so the final position can only be computed after spawning.
        if (bat.isValid()) bat.teleport(feetAt(fence, bat));
        return bat;
    }

    /** Spawns an invisible, silent, motionless bat; everything is set in the spawn callback. */
    private Bat spawnHiddenAt(Location loc, boolean preview) {
        // Setting everything in the spawn callback configures the bat before it is added to the
        // world, so it never appears visible, noisy or falling.
        return loc.getWorld().spawn(loc, Bat.class, b -> {
            b.setInvisible(true);
            b.setSilent(true);
            b.setInvulnerable(true);
            b.setAI(false);
            b.setGravity(false);
            b.setCollidable(false);
            b.setAwake(true);
            b.setRemoveWhenFarAway(false);
            b.setPersistent(!preview); // previews are not saved with the chunk
            b.addScoreboardTag(preview ? TAG_PREVIEW : TAG_ROPE);
            applyScale(b);
        });
    }

    // ----------------------------------------------------------- rope <-> fences

    /** All valid ropes with either end at this fence. */
    public List<Bat> ropesAt(Block fence) {
        List<Bat> out = new ArrayList<>();
        BoundingBox box = BoundingBox.of(fence).expand(searchRadius());
        for (Entity e : fence.getWorld().getNearbyEntities(box, this::isRope)) {
            if (!e.isValid()) continue;
            if (fence.equals(blockA(e)) || fence.equals(blockB(e))) out.add((Bat) e);
        }
        return out;
    }

    /** Whether a rope already joins these two fences, in either order. */
    private boolean connected(Block a, Block b) {
        for (Bat r : ropesAt(a)) {
            final Block ra = blockA(r), rb = blockB(r);
            // Either order matches, so A to B and B to A count as the same rope.
            if ((a.equals(ra) && b.equals(rb)) || (a.equals(rb) && b.equals(ra))) return true;
        }
        return false;
    }

    /** Number of ropes in the chunk. */
    private int ropesInChunk(Chunk c) {
        int n = 0;
        // Only entities loaded in the chunk are counted.
        for (Entity e : c.getEntities()) if (isRope(e)) n++;
        return n;
    }

    // ------------------------------------------------------- player actions

    public boolean hasLeashedMobs(Player p) {
        for (Entity e : p.getWorld().getNearbyEntities(p.getLocation(), 12, 12, 12)) {
            // Our own bats are skipped because a preview is leashed to the player and would
            // otherwise count as a leashed mob.
            if (isOurs(e)) continue;
            if (p.equals(holderOf(e))) return true;
        }
        return false;
    }

    /** Sends a status message to the player's action bar. */
    void msg(Player p, String key, String... placeholders) {
        plugin.messages().actionBar(p, key, placeholders);
    }

    /**
     * A connection in progress.
     *
     * @param preview bat leashed to the player while the connection is pending
     */
    public record Pending(Block fence, Bat preview, long startedAt) {
    }

    /** The player's pending connection, dropped if its preview is no longer valid. */
    public Pending pending(Player p) {
        Pending pe = pending.get(p.getUniqueId());
        // A preview that became invalid drops the connection, so callers never see a pending entry
        // without its bat.
        if (pe != null && !pe.preview().isValid()) {
            pending.remove(p.getUniqueId());
            return null;
        }
        return pe;
    }

    /** The player whose pending connection uses this preview, or null. */
    public Player pendingOwnerOf(Entity preview) {
        for (var en : pending.entrySet()) {
            if (en.getValue().preview().equals(preview)) {
                return plugin.getServer().getPlayer(en.getKey());
            }
        }
        return null;
    }

    /** Starts a connection: spawns a preview bat leashed to the player. */
    public void start(Player p, Block fence) {
        Bat preview = spawnHidden(fence, true);
        if (preview.isValid()) {
            preview.setLeashHolder(p);
            pending.put(p.getUniqueId(), new Pending(fence, preview, System.currentTimeMillis()));
            fence.getWorld().playSound(anchor(fence), Sound.ITEM_LEAD_TIED, 1f, 1f);
            msg(p, "start");
        }
    }

    /** Cancels the player's pending connection, if any, optionally with a message. */
    public void cancelPending(Player p, String msgKey) {
        Pending pe = pending.remove(p.getUniqueId());
        if (pe != null) {
            discard(pe.preview());
            if (msgKey != null && p.isOnline()) msg(p, msgKey);
        }
    }

    /** Discards the previews of all pending connections. */
    public void cancelAllPending() {
        // Every preview is discarded before the map is cleared.
        for (Pending pe : pending.values()) discard(pe.preview());
        pending.clear();
    }

    /** Unleashes and removes one of our bats; its events are marked as suppressed meanwhile. */
    private void discard(Bat bat) {
        if (bat == null || !bat.isValid()) return;
        final UUID id = bat.getUniqueId();
        suppress.add(id); // the following unleash comes from us, not from a player
        try {
            if (bat.isLeashed()) bat.setLeashHolder(null);
            bat.remove();
        } finally {
            suppress.remove(id);
        }
    }

    /**
     * Completes the pending connection with fence {@code b}, after checking distance,
     * duplicates and the chunk and player limits.
     */
    public void complete(Player p, Block b) {
        Pending pe = pending(p);
        if (pe == null) return;
        Block a = pe.fence();

        int max = plugin.maxLength();
        // The 0.01 margin lets a span exactly at the limit pass despite floating-point rounding in
        // the distance.
        if (!a.getWorld().equals(b.getWorld()) || anchor(a).distance(anchor(b)) > max + 0.01) {
            msg(p, "too-far", "max", String.valueOf(max));
            return;
        }
        if (connected(a, b)) {
            msg(p, "already-connected");
            return;
        }
        int maxChunk = plugin.getConfig().getInt("max-per-chunk", 100);
        // A value of 0 or less turns the chunk limit off; the chunk of b is checked because the
        // new bat will sit there.
        if (maxChunk > 0 && ropesInChunk(b.getChunk()) >= maxChunk) {
            msg(p, "chunk-limit", "max", String.valueOf(maxChunk));
            return;
        }
        int maxPlayer = plugin.getConfig().getInt("max-per-player", 0);
        // The default of 0 turns the per-player limit off.
        if (maxPlayer > 0 && plugin.counts().get(p.getUniqueId()) >= maxPlayer) {
            msg(p, "player-limit", "max", String.valueOf(maxPlayer));
            return;
        }

        // The pending connection and its preview are dropped only after every check has passed, so
        // a refused attempt stays pending and the player can try another fence.
        pending.remove(p.getUniqueId());
        discard(pe.preview());

        Bat rope = createRope(a, b, p.getUniqueId());
        // If the rope bat could not spawn, no lead is taken and no count is raised; the pending
        // connection is already gone at this point.
        if (rope == null) return;

        if (consumes(p)) {
            ItemStack hand = p.getInventory().getItemInMainHand();
            // Only a lead in the main hand is taken; any other held item is left alone.
            if (hand.getType() == Material.LEAD) hand.subtract(1);
        }
        b.getWorld().playSound(anchor(b), Sound.ITEM_LEAD_TIED, 1f, 1f);
        msg(p, "connected");
    }

    /** Whether creating a rope takes a lead: consume-lead is on and the player is not in creative or spectator. */
    public boolean consumes(Player p) {
        return plugin.getConfig().getBoolean("consume-lead", true)
                && p.getGameMode() != GameMode.CREATIVE
                && p.getGameMode() != GameMode.SPECTATOR;
    }

    /** Creates a rope: knots on both fences, the bat at {@code b} leashed to the knot at {@code a}. */
    private Bat createRope(Block a, Block b, UUID owner) {
        LeashHitch knotA = getOrCreateKnot(a);
        getOrCreateKnot(b);

        Bat rope = spawnHidden(b, false);
        if (!rope.isValid()) return null;
        PersistentDataContainer pdc = rope.getPersistentDataContainer();
        pdc.set(keyA, PersistentDataType.INTEGER_ARRAY, pos(a));
        pdc.set(keyB, PersistentDataType.INTEGER_ARRAY, pos(b));
        // Stored as text and parsed back by owner().
        pdc.set(keyOwner, PersistentDataType.STRING, owner.toString());

        rope.setLeashHolder(knotA);

        plugin.counts().add(owner, 1);
        return rope;
    }

    /**
     * Drops pending connections whose player or preview is gone, and cancels those whose
     * player changed world, went too far or timed out.
     */
    public void tickPending() {
        // A timeout of 0 or less disables it; the default of 60 seconds gives 60000 ms.
        long timeoutMs = plugin.getConfig().getLong("connect-timeout-seconds", 60) * 1000L;
        Iterator<Map.Entry<UUID, Pending>> it = pending.entrySet().iterator();
        // Cancellations are collected and run after the loop because cancelPending removes from
        // the same map, and removing outside the iterator would break the iteration.
        List<Player> toCancel = new ArrayList<>();
        List<String> reasons = new ArrayList<>();
        while (it.hasNext()) {
            var en = it.next();
            Pending pe = en.getValue();
            Player p = plugin.getServer().getPlayer(en.getKey());
            // getPlayer returns null once the player is offline.
            if (p == null || !pe.preview().isValid()) {
                it.remove();
                discard(pe.preview()); // player gone or preview removed elsewhere: remove its bat
                continue;
            }
            String reason = null;
            if (!p.getWorld().equals(pe.fence().getWorld())) reason = "cancelled";
            else if (p.getLocation().distance(anchor(pe.fence())) > plugin.maxLength() + 8)
                reason = "too-far";
            else if (timeoutMs > 0 && System.currentTimeMillis() - pe.startedAt() > timeoutMs)
                reason = "timed-out";
            if (reason != null) {
                toCancel.add(p);
                reasons.add(reason);
            }
        }
        for (int i = 0; i < toCancel.size(); i++) {
            Player p = toCancel.get(i);
            if ("too-far".equals(reasons.get(i))) {
                cancelPending(p, null); // no "cancelled" message on top of "too far"
                msg(p, "too-far", "max", String.valueOf(plugin.maxLength()));
            } else cancelPending(p, reasons.get(i));
        }
    }

    // ------------------------------------------------------------ removal

    /**
     * Removes a rope, lowers its owner's count, optionally drops a lead and adds both
     * fences to {@code touched} for a later {@link #cleanupKnots}.
     */
    private void removeRope(Bat rope, Location dropAt, Set<Block> touched) {
        Block a = blockA(rope);
        Block b = blockB(rope);
        UUID own = owner(rope);

        discard(rope);
        // The owner's count is lowered only when the owner can be read.
        if (own != null) plugin.counts().add(own, -1);

        if (dropAt != null) {
            dropAt.getWorld().dropItemNaturally(dropAt, new ItemStack(Material.LEAD));
        }
        if (a != null) touched.add(a);
        if (b != null) touched.add(b);
    }

    /**
     * Cuts all ropes attached to a fence and removes the knots nothing uses anymore.
     *
     * @param dropLeads whether to drop one lead per rope at the fence
     * @return the number of ropes cut
     */
    public int cutAll(Block fence, boolean dropLeads) {
        List<Bat> ropes = ropesAt(fence);
        if (ropes.isEmpty()) return 0;
        Set<Block> touched = new HashSet<>();
        Location drop = dropLeads ? anchor(fence) : null;
        for (Bat r : ropes) removeRope(r, drop, touched);
        // Knots are cleaned only after every rope is removed, so a knot shared by several of these
        // ropes is judged once none of them remains.
        cleanupKnots(touched);
        fence.getWorld().playSound(anchor(fence), Sound.ITEM_SHEARS_SNIP, 1f, 1f);
        return ropes.size();
    }

    /**
     * Removes all our bats in a world (all worlds if null) and box (anywhere if null);
     * returns the number of ropes removed.
     */
    public int purge(World world, BoundingBox box) {
        List<Bat> bats = new ArrayList<>();
        for (World w : (world == null ? plugin.getServer().getWorlds() : List.of(world))) {
            for (Bat b : w.getEntitiesByClass(Bat.class)) {
                if (isOurs(b) && (box == null || box.contains(b.getLocation().toVector()))) bats.add(b);
            }
        }
        Set<Block> touched = new HashSet<>();
        int n = 0;
        for (Bat bat : bats) {
            // a preview still in use cancels its player's pending connection
            if (isPreview(bat)) {
                Player owner = pendingOwnerOf(bat);
                if (owner != null) {
                    cancelPending(owner, "cancelled"); // discards the preview and notifies
                    continue;
                }
                discard(bat);
                continue;
            }
            removeRope(bat, null, touched); // purge drops no lead
            n++;
        }
        cleanupKnots(touched);
        return n;
    }

    /** Removes the knots on these fences that nothing uses anymore; fences in unloaded chunks are skipped. */
    private void cleanupKnots(Set<Block> fences) {
        for (Block f : fences) {
            if (!chunkLoaded(f)) continue;
            LeashHitch knot = findKnot(f);
            if (knot == null) continue;
            if (knotUsed(knot, f)) continue;
            knot.remove();
        }
    }

    /** Whether any entity is leashed to the knot or a rope's bat sits at this fence. */
    private boolean knotUsed(LeashHitch knot, Block fence) {
        // Same radius as ropesAt, since a bat leashed to this knot sits at its B fence up to the
        // max length away.
        BoundingBox box = BoundingBox.of(fence).expand(searchRadius());
        for (Entity e : fence.getWorld().getNearbyEntities(box, Entity::isValid)) {
            if (knot.equals(holderOf(e))) return true;
            // The knot at B holds no leash; only the bat sitting there uses it, so it is checked
            // by the rope's B position.
            if (isRope(e) && fence.equals(blockB(e))) return true;
        }
        return false;
    }

    // ----------------------------------------------------------- validation

    /** Validates all loaded ropes and discards previews without a pending connection. */
    public void validateAll() {
        for (World w : plugin.getServer().getWorlds()) {
            for (Bat b : w.getEntitiesByClass(Bat.class)) {
                if (isRope(b)) {
                    validate(b);
                } else if (isPreview(b)
                        && pendingOwnerOf(b) == null) {
                    // orphaned preview: nothing would ever remove it
                    discard(b);
                }
            }
        }
    }

    /**
     * Checks a rope: removes it if its fence data is missing or a fence is gone,
     * otherwise restores its scale, position, invisibility, leash and knots. Does nothing
     * while a fence's chunk is unloaded.
     */
    public void validate(Bat rope) {
        if (!rope.isValid()) return;
        Block a = blockA(rope);
        Block b = blockB(rope);
        Set<Block> touched = new HashSet<>();
        if (a == null || b == null) {
            removeRope(rope, null, touched);
            return;
        }
        // Both chunks must be loaded before fence checks; in an unloaded chunk the block cannot be
        // read, and the rope must not be cut for a fence that merely isn't loaded.
        if (!chunkLoaded(a) || !chunkLoaded(b)) return; // can't tell whether the fences exist
        if (!isFence(b) || !isFence(a)) {
            // a fence is gone: drop the lead there if leads are consumed
            Block gone = !isFence(b) ? b : a;
            // A lead is dropped only when creating ropes consumes leads, so ropes made for free
            // give nothing back.
            boolean drop = plugin.getConfig().getBoolean("consume-lead", true);
            removeRope(rope, drop ? anchor(gone) : null, touched);
            cleanupKnots(touched);
            return;
        }
        applyScale(rope);
        Location want = feetAt(b, rope);
        Location now = rope.getLocation();
        // Comparing squared distance to 0.01 tolerates up to 0.1 block of drift before
        // teleporting.
        if (!Objects.equals(now.getWorld(), want.getWorld()) || now.distanceSquared(want) > 0.01) {
            // The current yaw is kept so only the position is corrected.
            want.setYaw(now.getYaw());
            rope.teleport(want);
        }
        if (!rope.isInvisible()) rope.setInvisible(true);
        // re-tie to the knot at A if the leash was lost, and make sure both knots exist
        LeashHitch knotA = getOrCreateKnot(a);
        // Re-tied only when the holder differs, to avoid needless leash changes.
        if (!knotA.equals(holderOf(rope))) {
            rope.setLeashHolder(knotA);
        }
        getOrCreateKnot(b);
    }

    /** A rope died by other means: lowers its owner's count, no lead is dropped. */
    public void onRopeDied(Entity rope) {
        UUID own = owner(rope);
        // Unlike removeRope, no lead is dropped and no knot is cleaned up here.
        if (own != null) plugin.counts().add(own, -1);
    }

    // ----------------------------------------------------------- stats

    public int loadedRopeCount() {
        int n = 0;
        for (World w : plugin.getServer().getWorlds()) {
            for (Bat b : w.getEntitiesByClass(Bat.class)) if (isRope(b)) n++;
        }
        return n;
    }

    public int pendingCount() {
        return pending.size();
    }
}
