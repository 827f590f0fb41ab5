// Stand-in for Brigadier's CommandDispatcher: the registered command tree, a parser for lines
// split at spaces, and the suggestions for the word being typed.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the command the line names, or throws when a word is unknown or the line ends early. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // Splits at spaces and throws IllegalArgumentException for an unknown or incomplete
        // command, unlike Brigadier, which parses with a StringReader and throws
        // CommandSyntaxException.
        for (String word : input.trim().split(" +")) {
            node = child(node, word, source, arguments);
            if (node == null) throw new IllegalArgumentException("Unknown command at '" + word + "': " + input);
        }
        if (node.getCommand() == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last word of a partly typed line. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Returns a plain list at once, unlike Brigadier, which takes ParseResults and returns a
        // CompletableFuture of Suggestions.
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < words.length - 1 && node != null; i++) {
            node = child(node, words[i], source, arguments);
        }
        List<String> result = new ArrayList<>();
        if (node == null) return result;
        String typed = words[words.length - 1];
        for (ArgumentBuilder<S, ?> next : node.getArguments()) {
            if (!next.getRequirement().test(source)) continue;
            if (next instanceof LiteralArgumentBuilder<?> literal) {
                result.add(literal.getLiteral());
            } else if (((RequiredArgumentBuilder<S, ?>) next).getSuggestionsProvider() != null) {
                result.addAll(((RequiredArgumentBuilder<S, ?>) next).getSuggestionsProvider()
                        .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder())
                        .join().getList());
            }
        }
        result.removeIf(s -> !s.startsWith(typed));
        return result;
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> next : node.getArguments()) {
            if (next instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && next.getRequirement().test(source)) {
                return next;
            }
        }
        for (ArgumentBuilder<S, ?> next : node.getArguments()) {
            if (next instanceof RequiredArgumentBuilder<?, ?> argument && next.getRequirement().test(source)) {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return next;
            }
        }
        return null;
    }
}
