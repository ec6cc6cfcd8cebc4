package com.mellania.cage.util;

import com.mellania.cage.Cage;
import com.mellania.cage.data.GlobalStrings;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Shared chat output. Both targets translate '&' colour codes after the optional prefix is joined,
 * so codes in the prefix are coloured too.
 */
public class CommonUtil {


    /**
     * Player messages carry the plugin prefix by default. Use the three-argument form to omit it.
     */
    public static void sendMessage(CommandSender player, String message){
        sendMessage(player, message, true); //Sending message with prefix
    }
    public static void sendMessage(CommandSender player, String message, boolean prefix){
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', (prefix?GlobalStrings.getPrefix():"")+message)); //All player messages funnel down to here
    }

    public static void sendConsoleMessage(String message){
        sendConsoleMessage(message, true); //Sending message with prefix
    }
    /**
     * Sends through Cage.CONSOLE, so it does not depend on a sender being passed in.
     */
    public static void sendConsoleMessage(String message, boolean prefix){
        Cage.CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', (prefix?GlobalStrings.getPrefix():"")+message)); //All console messages funnel down to here
    }
}
