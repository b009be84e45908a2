// Example: the host's part, played by the stand-in for Paper's API. Run: mvn -q compile exec:java
package example;

import java.nio.file.Files;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class Example {
    public static void main(String[] args) throws Exception {
        // Paper's Server and World are interfaces that the running server provides; they are not
        // built with new as here.
        Server server = new Server();
        World world = new World(server);
        Block a = world.getBlockAt(0, 64, 0), b = world.getBlockAt(4, 64, 0);
        a.setType(Material.OAK_FENCE);
        b.setType(Material.OAK_FENCE);
        server.loadPlugin(Files.createTempDirectory("lacci").toFile());
        Player player = server.join(new Location(world, 2, 64, 2));
        player.getInventory().setItemInMainHand(new ItemStack(Material.LEAD, 3));
        player.rightClick(a);
        player.rightClick(b);
        System.out.println("bats after connecting: " + world.getEntitiesByClass(Bat.class).size());
        server.dispatchCommand(player, "lacci stats");
        player.getInventory().setItemInMainHand(new ItemStack(Material.SHEARS));
        player.rightClick(a);
        System.out.println("bats after the shears: " + world.getEntitiesByClass(Bat.class).size());
        System.out.println("leads on the ground: " + world.getEntitiesByClass(Item.class).size());
        System.out.println("action bar: " + player.actionBars + "\nchat: " + player.messages);
        server.disablePlugin();
    }
}
