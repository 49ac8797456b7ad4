/*
 * Console start of the stand-in Bukkit server (the host's part): loads and enables the plug-in jars given, in
 * order, ticks 20 times a second, and reads lines "NAME text": NAME joins on first sight, with every permission,
 * and chats the text. Each message a player gets is printed as "[NAME] text"; the log goes to the console.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class BukkitConsole {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        for (String jar : args) server.load(new File(jar));
        Thread ticks = new Thread(() -> {
            while (true) {
                server.tick();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticks.setDaemon(true);
        ticks.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            if (words.length < 2) continue;
            server.getScheduler().runTask(null, () -> {
                Player player = server.getPlayer(words[0]);
                if (player == null) (player = server.join(words[0])).setOp(true);
                player.chat(words[1]);
            });
        }
        Thread.sleep(1000);
        System.exit(0);
    }
}
