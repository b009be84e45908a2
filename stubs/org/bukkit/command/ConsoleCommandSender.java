// Stand-in for Paper's API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {
    /** Stand-in only: the messages received, as plain text. */
    public final List<String> messages = new ArrayList<>();

    @Override public void sendMessage(Component message) { messages.add(PlainTextComponentSerializer.plainText().serialize(message)); }
}
