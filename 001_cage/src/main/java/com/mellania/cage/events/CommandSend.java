package com.mellania.cage.events;

import com.mellania.cage.data.FileManager;
import com.mellania.cage.data.GlobalStrings;
import com.mellania.cage.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CommandSend implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Bukkit passes the alias that was typed, so any label other than "cage" (any case) is
        // handled as an uncage command.
        if (label.equalsIgnoreCase("cage")){
            return cageCommand(args, sender);
        }else{
            return uncageCommand(args, sender);
        }
    }

    /**
     * Handles /cage. Returns false when a permission, player-only or argument check fails, and
     * true otherwise, including the help page.
     */
    private static boolean cageCommand(String[] args, CommandSender sender) {
        boolean senderPlayer = sender instanceof Player; //Checks if sender is player

        // With no arguments, anyone, including the console, gets the version banner without a
        // permission check.
        if (args.length == 0){ //If user just typed /cage
            //Creates the message and adds it to a list
            List<String> messages = new ArrayList<>();
            String chatLine = (senderPlayer ? GlobalStrings.CHAT_LINE : GlobalStrings.CONSOLE_CHAT_LINE);
            messages.add(chatLine);
            messages.add("");
            messages.add("&dCage &eby &bExampleDev");
            messages.add("");
            messages.add("&8Cage version: " + GlobalStrings.VERSION);
            messages.add(chatLine);
            for (String message : messages){
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }
            return true;
        }
        // This is null for the console. Every later use is guarded by senderPlayer or sits after a
        // player-only return.
        Player player = (senderPlayer ? (Player) sender : null);
        FileConfiguration config = FileManager.getSettings();


        switch (args[0].toLowerCase()){
            case "round":
                String roundPerm = config.getString("Permissions.Round", "round");
                // The permission check runs before the player-only check. The && short-circuits,
                // so a null player is never dereferenced.
                if (senderPlayer && !player.hasPermission("cage." + roundPerm)){
                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + roundPerm));
                    return false;
                }
                if (!senderPlayer){
                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }
                // Only exactly two arguments are accepted. "round 5 x" falls to the error branch.
                String rangeArg = (args.length == 2 ? args[1] : null); //If 2 args put the 2nd one in rangeArg
                // Takes digits with at most one dot and at least one digit. So "12.5" and ".5"
                // pass, while "-3", "5m", "." and "1.2.3" go to the error branch.
                if (rangeArg != null && rangeArg.matches("\\d+\\.?\\d*|\\.\\d+")){ //if string is not null and is a number of digits and one dot at most
                    double range  = Double.parseDouble(args[1]); //Parse the range
                    int caged = 0; //Create int to count how many people were caged
                    for (Player p : Bukkit.getOnlinePlayers()){
                        // The identity check leaves the sender out even when the range covers
                        // their own position; players in other worlds are out of range.
                        if (player!=p&&p.getWorld()==player.getWorld()&&p.getLocation().distance(player.getLocation()) <= range){ //If not self and in range
                            caged++; //Add 1 to amount caged
                            CageUtil.cagePlayer(p);
                        }
                    }
                    CommonUtil.sendMessage(player, FileManager.getSettings().getString("Messages.CagedOthers").replaceAll("(?i)%amount%", String.valueOf(caged)));
                }else{ //String is not a number
                    String notInt = FileManager.getSettings().getString("Messages.UseInteger","");
                    if (senderPlayer) CommonUtil.sendMessage(player, notInt);
                    else CommonUtil.sendConsoleMessage(notInt);
                    return false;
                }
                return true;
            case "me":
                String selfPerm = config.getString("Permissions.Self", "self");
                if (senderPlayer && !player.hasPermission("cage." + selfPerm)){
                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + selfPerm));
                    return false;
                }
                if (!senderPlayer){
                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }
                CageUtil.cagePlayer(player); //Cages the player
                return true;
            case "help":
                //Creates the message and adds it to a list
                List<String> messages = new ArrayList<>();
                String chatLine = (senderPlayer ? GlobalStrings.CHAT_LINE : GlobalStrings.CONSOLE_CHAT_LINE);
                messages.add(chatLine);
                messages.add("&dCage &8&l| &eHelp Page");
                messages.add("&b[required] | <optional>");
                messages.add("");
                messages.add("&e/(un)cage me");
                messages.add("&e/(un)cage [player]");
                messages.add("&e/(un)cage round [range]");
                messages.add("&e/cage help");
                messages.add("&e/cage reload");
                messages.add("");
                messages.add(GlobalStrings.CHAT_VERSION);
                messages.add(chatLine);
                for (String message : messages){
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
                }
                // Falls through to the shared return true after the switch.
                break;
            case "reload": //Reload command
                // Reload has no player-only check, so the console may reload; only players are
                // checked for permission.
                String reloadPerm = config.getString("Permissions.Reload", "reload");
                if (senderPlayer && !player.hasPermission("cage." + reloadPerm)){
                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + reloadPerm));
                    return false;
                }
                //If all perms are checked, send messages and load plugin
                String filesReloaded = FileManager.getSettings().getString("Messages.FilesReloaded"); //Gets message for reloaded files
                if (senderPlayer) CommonUtil.sendMessage(player, filesReloaded);
                else CommonUtil.sendConsoleMessage(filesReloaded);
                FileManager.load();
                return true;
            default:
                // Any first argument that is not a keyword is taken as a player name. This
                // includes "help" and "reload" typed to /uncage.
                Player reciever = Bukkit.getPlayer(args[0]); //Get player
                // The offline message is sent before the permission check, so it reaches senders
                // without the Other permission too.
                if (reciever == null){
                    if (senderPlayer) CommonUtil.sendMessage(player, GlobalStrings.getPlayerOffline(args[0]));
                    else CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOffline(args[0]));
                    return false;
                }else {
                    String otherPerm = config.getString("Permissions.Other", "other");
                    if (senderPlayer && !player.hasPermission("cage." + otherPerm)){
                        CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + otherPerm));
                        return false;
                    }
                    String message = FileManager.getSettings().getString("Messages.CagedOther", "").replaceAll("(?i)%player%", reciever.getName());
                    // A player who caged themselves by name gets no confirmation. The console
                    // always gets one, since its player is null.
                    if (player!=reciever) {
                        if (senderPlayer) CommonUtil.sendMessage(player, message);
                        else CommonUtil.sendConsoleMessage(message);

                    }
                    CageUtil.cagePlayer(reciever); //Cage player
                }

        }
        return true;
    }


    /**
     * Mirrors cageCommand but has no help or reload cases. Those words are looked up as player
     * names.
     */
    private static boolean uncageCommand(String[] args, CommandSender sender) {
        boolean senderPlayer = sender instanceof Player; //Checks if sender is player

        if (args.length == 0){ //If user just typed /uncage
            //Creates the message and adds it to a list
            List<String> messages = new ArrayList<>();
            String chatLine = (senderPlayer ? GlobalStrings.CHAT_LINE : GlobalStrings.CONSOLE_CHAT_LINE);
            messages.add(chatLine);
            messages.add("");
            messages.add("&dCage &eby &bExampleDev");
            messages.add("");
            messages.add("&8Cage version: " + GlobalStrings.VERSION);
            messages.add(chatLine);
            for (String message : messages){
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }
            return true;
        }
        Player player = (senderPlayer ? (Player) sender : null);
        FileConfiguration config = FileManager.getSettings();


        switch (args[0].toLowerCase()){
            case "round":
                String roundPerm = config.getString("Permissions.Round", "round");
                if (senderPlayer && !player.hasPermission("cage." + roundPerm)){
                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + roundPerm));
                    return false;
                }
                if (!senderPlayer){
                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }
                String rangeArg = (args.length == 2 ? args[1] : null); //If 2 args put the 2nd one in rangeArg
                if (rangeArg != null && rangeArg.matches("\\d+\\.?\\d*|\\.\\d+")){ //if string is not null and is a number of digits and one dot at most
                    double range  = Double.parseDouble(args[1]); //Parse the range
                    int uncaged = 0; //Create int to count how many people were UnCaged
                    for (Player p : Bukkit.getOnlinePlayers()){
                        if (player!=p&&p.getWorld()==player.getWorld()&&p.getLocation().distance(player.getLocation()) <= range){ //If not self and in range
                            uncaged++; //Add 1 to amount uncaged
                            CageUtil.uncagePlayer(p, true);
                        }
                    }
                    CommonUtil.sendMessage(player, FileManager.getSettings().getString("Messages.UncagedOthers").replaceAll("(?i)%amount%", String.valueOf(uncaged)));
                }else{ //String is not a number
                    String notInt = FileManager.getSettings().getString("Messages.UseInteger","");
                    if (senderPlayer) CommonUtil.sendMessage(player, notInt);
                    else CommonUtil.sendConsoleMessage(notInt);
                    return false;
                }
                return true;
            case "me":
                String selfPerm = config.getString("Permissions.Self", "self");
                if (senderPlayer && !player.hasPermission("cage." + selfPerm)){
                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + selfPerm));
                    return false;
                }
                if (!senderPlayer){
                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }
                CageUtil.uncagePlayer(player, true); //UnCages the player
                return true;
            default:
                Player reciever = Bukkit.getPlayer(args[0]); //Get player
                if (reciever == null){
                    if (senderPlayer) CommonUtil.sendMessage(player, GlobalStrings.getPlayerOffline(args[0]));
                    else CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOffline(args[0]));
                    return false;
                }else {
                    String otherPerm = config.getString("Permissions.Other", "other");
                    if (senderPlayer && !player.hasPermission("cage." + otherPerm)){
                        CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + otherPerm));
                        return false;
                    }
                    String message = FileManager.getSettings().getString("Messages.UncagedOther", "").replaceAll("(?i)%player%", reciever.getName());
                    // Same rule as for caging: naming yourself sends no confirmation, and console
                    // senders always get one.
                    if (player!=reciever) {
                        if (senderPlayer) CommonUtil.sendMessage(player, message);
                        else CommonUtil.sendConsoleMessage(message);
                    }
                    CageUtil.uncagePlayer(reciever, true); //UnCage the player
                }

        }
        return true;
    }
}
