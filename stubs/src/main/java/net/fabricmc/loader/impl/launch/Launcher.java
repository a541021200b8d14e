// Plain stand-in launcher for running Easy Mob Spawn Control here: starts the game (integrated, or "remote" as the
// first argument) and reads lines from standard input: "/command", "key <mapping name>", "screen", "click <index|text>",
// "type <index> <text>", "tick [n]", "quit". New chat lines are printed after each line.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.screens.Screen;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        Game game = args.length > 0 && args[0].equals("remote") ? Game.remote() : Game.integrated();
        System.out.println("Ready: /<command>, key <mapping name>, screen, click <index|text>, type <index> <text>, tick [n], quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1].trim() : "";
            try {
                if (line.isEmpty()) continue;
                if (line.startsWith("/")) {
                    game.command(line.substring(1)).forEach(System.out::println);
                    continue;
                }
                switch (words[0]) {
                    case "key" -> game.pressKey(rest);
                    case "screen" -> {
                        Screen screen = game.screen();
                        System.out.println(screen == null ? "No screen open" : "Screen: " + screen.getClass().getName());
                        if (screen != null) game.widgets().forEach(System.out::println);
                    }
                    case "click" -> game.click(rest);
                    case "type" -> {
                        String[] parts = rest.split(" ", 2);
                        game.type(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "");
                    }
                    case "tick" -> game.tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                    case "quit" -> {
                        game.stop();
                        System.exit(0);
                    }
                    default -> System.out.println("Unknown input: " + line);
                }
                game.chat().forEach(System.out::println);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
                e.printStackTrace();
            }
        }
        game.stop();
        // The mod may leave threads behind (e.g. its update check): end the JVM as the game does.
        System.exit(0);
    }
}
