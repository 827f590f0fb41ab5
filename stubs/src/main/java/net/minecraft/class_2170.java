// Stand-in for Minecraft's CommandManager: builds the dispatcher through the registration callback
// and runs command lines for a source, printing the result number or the error.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment) {
        // Only commands added through the registration callback exist here, given an empty
        // registry access, unlike Minecraft's CommandManager, which also registers the vanilla
        // commands.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    public void execute(class_2168 source, String command) {
        try {
            System.out.println("[" + source.method_9214() + "] result " + dispatcher.execute(command, source));
        } catch (IllegalArgumentException e) {
            System.out.println("[" + source.method_9214() + "] " + e.getMessage());
        }
    }

    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}
