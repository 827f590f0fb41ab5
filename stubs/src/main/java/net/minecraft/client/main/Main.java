// Stand-in game: an integrated server with one world and one player, and the client connected to
// it, in one process, driven by the lines typed on standard input (see the README).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import pokemon.PokemonEntity;

public final class Main {
    private Main() {}

    /**
     * The arguments are ignored and no window opens, unlike Minecraft's client main, which parses
     * its launch options.
     */
    public static void main(String[] args) throws IOException {
        class_310 client = class_310.method_1551();
        for (class_304 binding : client.keyBindings) {
            System.out.println("Key " + keyName(binding.code()) + ": " + client.translate(binding.method_1431())
                    + " (" + client.translate(binding.method_1423()) + ")");
        }
        MinecraftServer server = new MinecraftServer();
        server.method_3760().method_14571().add(new class_3222(new class_2535()));
        server.start();
        List<class_1297> entities = server.method_30002().entities;
        // Permission levels are fixed, the console at 4 and the player at 0, where Minecraft takes
        // a player's level from its operator list.
        class_2168 console = new class_2168("Server", 4);
        class_2168 player = new class_2168("Player", 0);
        Path screenshots = FabricLoader.getInstance().getGameDir().resolve("screenshots");
        System.out.println("Game started");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" +");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "spawn" -> {
                        int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                        String name = words.length > 3 ? String.join(" ", Arrays.asList(words).subList(3, words.length)) : null;
                        for (int i = 0; i < count; i++) entities.add(new PokemonEntity(words[1], name));
                        System.out.println("Spawned " + count + " " + words[1] + ", " + entities.size() + " in the world");
                    }
                    case "despawn" -> {
                        int count = Math.min(Integer.parseInt(words[1]), entities.size());
                        entities.subList(entities.size() - count, entities.size()).clear();
                        System.out.println("Despawned " + count + ", " + entities.size() + " in the world");
                    }
                    case "tick" -> {
                        int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                        for (int i = 0; i < count; i++) {
                            server.tick();
                            client.tick();
                        }
                        System.out.println("Ran " + count + " ticks");
                    }
                    case "complete" -> System.out.println("Suggestions: " + server.method_3734().method_9235()
                            .getCompletionSuggestions(line.stripLeading().substring("complete ".length()), console));
                    case "key" -> client.pressKey(words[1].equals("ESC") ? 256 : 289 + Integer.parseInt(words[1].substring(1)));
                    case "click" -> client.click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    case "scroll" -> client.scroll(Double.parseDouble(words[1]));
                    case "shot" -> System.out.println("Frame " + words[1] + ": " + String.join(" | ",
                            client.render(Files.createDirectories(screenshots).resolve(words[1]))));
                    default -> server.method_3734().execute(line.startsWith("/") ? player : console,
                            line.trim().replaceFirst("^/", ""));
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
        System.out.println("Game stopped");
    }

    private static String keyName(int keyCode) {
        return keyCode == 256 ? "ESC" : "F" + (keyCode - 289);
    }
}
