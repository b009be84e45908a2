/*
 * Turns a message key into an Adventure component by reading messages.<key> from the plug-in's
 * current config and parsing it as MiniMessage, with name/value pairs filled in as literal text;
 * the result goes to a player's action bar or to any command sender's chat.
 */
package ch.lorenzo.lacci;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** The MiniMessage texts under messages.&lt;key&gt; in config.yml. */
public final class Messages {

    private final LacciPlugin plugin;

    public Messages(LacciPlugin plugin) {
        this.plugin = plugin;
    }

    /** Placeholders come in name/value pairs: "max", "10" fills &lt;max&gt;. */
    private Component render(String key, String... placeholders) {
        // An odd count drops the last name: three strings give one tag.
        TagResolver[] tags = new TagResolver[placeholders.length / 2];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = Placeholder.unparsed(placeholders[2 * i], placeholders[2 * i + 1]);
        }
        // A key absent from the config is parsed and shown as the key itself, such as "cut".
        return MiniMessage.miniMessage().deserialize(plugin.getConfig().getString("messages." + key, key), tags);
    }

    public void actionBar(Player p, String key, String... placeholders) {
        p.sendActionBar(render(key, placeholders));
    }

    public void reply(CommandSender to, String key, String... placeholders) {
        to.sendMessage(render(key, placeholders));
    }
}
