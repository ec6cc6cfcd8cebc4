/*
 * Suggests arguments for the cage and uncage commands: fixed words for the first argument, four
 * more when the label is cage, and placeholders for the second argument after round, type or size.
 * Suggestions are not filtered by what the sender has typed.
 */
package com.mellania.cage.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TabCompletionListener implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {

        if(args.length == 1) {

            List<String> tabs = new ArrayList<>(Arrays.asList("me", "round", "<player>"));

            if(label.equalsIgnoreCase("cage")) {

                tabs.add("type");
                tabs.add("size");
                tabs.add("help");
                tabs.add("reload");
            }

            return tabs;
        }
        else if(args.length == 2) {

            if(args[0].equalsIgnoreCase("round"))
                return new ArrayList<>(Arrays.asList("<range>"));
            else if(args[0].equalsIgnoreCase("type"))
                return new ArrayList<>(Arrays.asList("<material>", "clear"));
            else if(args[0].equalsIgnoreCase("size"))
                return new ArrayList<>(Arrays.asList("<size>", "-1"));
        }

        // Every other position or first argument gets an empty list, which gives the sender no
        // suggestions.
        return new ArrayList<>();
    }

}
