package dev.alvano;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import net.fabricmc.loader.impl.Knot;

/** Runs the README's start on typed lines, in a run directory of its own, and returns what it printed. */
public final class Play {
    private static ClassLoader game;

    static String run(String config, String... lines) throws Exception {
        Path runDir = Files.createTempDirectory("alvano");
        if (config != null) Files.writeString(Files.createDirectories(runDir.resolve("config")).resolve("alvano.json"), config);
        System.setProperty("fabric.gameDir", runDir.toString());
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        try {
            return printed(() -> {
                Knot.main(new String[0]);
                return game = Thread.currentThread().getContextClassLoader();
            });
        } finally {
            Thread.currentThread().setContextClassLoader(Play.class.getClassLoader());
        }
    }

    /** What the call printed; it is passed on to the real standard output too. */
    public static String printed(Callable<?> call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            call.call();
        } finally {
            System.setOut(out);
            out.print(buffer.toString(StandardCharsets.UTF_8));
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** The strings drawn in the frame that the line "shot <name>" saved. */
    static String frame(String output, String name) {
        int start = output.indexOf("Frame " + name + ": ");
        return start < 0 ? "" : output.substring(start, output.indexOf('\n', start));
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Calls a static method of a class of the last game, then each named method on the result. */
    static Object game(String className, String... methods) throws Exception {
        Object value = game.loadClass(className).getMethod(methods[0]).invoke(null);
        for (int i = 1; i < methods.length; i++) value = value.getClass().getMethod(methods[i]).invoke(value);
        return value;
    }
}
