/*
 * Routes the cage and uncage chat commands. onCommand picks a handler by label, and each handler
 * shows a banner, runs a keyword subcommand (help, reload, me, round) or treats the first argument
 * as an online player's name. Before acting, it checks a permission node read from FileManager's
 * settings, where every reply text also comes from. Every form of caging ends in cagePlayer, which
 * parses the -T, -S and -D flags into materials, size and duration and passes them to
 * CageUtil.cagePlayer, while uncaging calls CageUtil.uncagePlayer directly. Console senders get a
 * null player and skip the permission checks, but me and round refuse them.
 */
package com.mellania.cage.events;

import com.mellania.cage.data.FileManager;
import com.mellania.cage.data.GlobalStrings;
import com.mellania.cage.util.CommonUtil;
import com.mellania.score.logic.ConditionException;
import com.mellania.score.time.TimeUnit;
import com.mellania.score.util.FormattingUtils;
import com.mellania.score.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CommandSend implements CommandExecutor {

    /**
     *
     * Runs executed commands
     *
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String args[]) {

        // Only the exact label "cage", ignoring case, goes to cageCommand; every other label this
        // executor is registered under is handled as uncage.
        if (label.equalsIgnoreCase("cage")) {
            return cageCommand(args, sender);
        }else{ return uncageCommand(args, sender); }

    }

    /**
     *
     * Handles the /cage command
     *
     */
    private static boolean cageCommand(String args[], CommandSender sender) {

        boolean senderPlayer = sender instanceof Player;

        // display plugin info with no arguments
        if (args.length == 0) {

            List<String> messages = new ArrayList<>();
            String chatLine = senderPlayer ? GlobalStrings.CHAT_LINE : GlobalStrings.CONSOLE_CHAT_LINE;

            messages.add(chatLine);
            messages.add("");
            messages.add("&dCage &eby &bExampleDev");
            messages.add("");
            messages.add("&8Cage version: " + GlobalStrings.VERSION);
            messages.add(chatLine);

            for (String message : messages)
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));

            return true;
        }

        // player is null for the console, which is why each hasPermission call below is guarded by
        // senderPlayer first and never runs on null.
        Player player = senderPlayer ? (Player) sender : null;
        FileConfiguration config = FileManager.getSettings();

        // Keywords are matched case-insensitively and before the player lookup, so an online
        // player named help, reload, me or round can't be targeted by name with /cage.
        switch (args[0].toLowerCase()) {
            case "help" -> {
                List<String> messages = new ArrayList<>();
                String chatLine = senderPlayer ? GlobalStrings.CHAT_LINE : GlobalStrings.CONSOLE_CHAT_LINE;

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
                messages.add("&dArguments &8| &eValid for /cage (me/|[player]|round");
                messages.add("&b-T: &eCage material");
                messages.add("&b-T<Slot>: &eCage material");
                messages.add("&dSlots: &bRo&eof, &bWa&ells, &bFl&eoor, &bFi&eller");
                messages.add("&b-S: &eSize of cage");
                messages.add("&b-D: &eTime in cage");
                messages.add("");
                messages.add("&dTime Units");
                messages.add("&bs&e, &bm&e, &bh&e, &bd&e, &bw&e, &bmo&e, &by");
                messages.add("&eExamples: &b10s&e, &b20&e, &b1d");
                messages.add("");
                messages.add(GlobalStrings.CHAT_VERSION);
                messages.add(chatLine);

                for (String message : messages)
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));

                return true;
            }
            case "reload" -> {
                // The node is "cage." plus the configured suffix, so it defaults to cage.reload
                // when Permissions.Reload is absent; cage.self, cage.round and cage.other below
                // follow the same pattern.
                String reloadPerm = config.getString("Permissions.Reload", "reload");

                if (senderPlayer && !player.hasPermission("cage." + reloadPerm)) {

                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + reloadPerm));
                    return false;
                }

                // The confirmation is read from the settings loaded before FileManager.load()
                // runs, so an edited FilesReloaded text only shows from the following reload on.
                String filesReloaded = FileManager.getSettings().getString("Messages.FilesReloaded");

                if (senderPlayer) CommonUtil.sendMessage(player, filesReloaded);
                else CommonUtil.sendConsoleMessage(filesReloaded);
                FileManager.load();

                return true;
            }
            case "me" -> {
                String selfPerm = config.getString("Permissions.Self", "self");

                if (senderPlayer && !player.hasPermission("cage." + selfPerm)) {

                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + selfPerm));
                    return false;
                }

                if (senderPlayer) {

                    // The full args array is passed, and cagePlayer skips args[0] ("me"), so in
                    // /cage me -S:3 the -S:3 is read as a flag.
                    cagePlayer(player, sender, args);
                }else{

                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }

                return true;
            }
            case "round" -> {
                String roundPerm = config.getString("Permissions.Round", "round");

                if (senderPlayer && !player.hasPermission("cage." + roundPerm)) {

                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + roundPerm));
                    return false;
                }

                if (!senderPlayer) {

                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }

                // A range is taken only when exactly two arguments are given, so cagePlayer, which
                // skips the first two, gets no flags for round. The regex below takes digits with at
                // most one dot and at least one digit: "12.5" passes, "-3", "ten", "." and "1.2.3"
                // do not.
                String rangeArg = (args.length == 2) ? args[1] : null;
                // check that a numeric range is present
                if (rangeArg != null && rangeArg.matches("\\d+\\.?\\d*|\\.\\d+")) {

                    // cage all players within range
                    double range = Double.parseDouble(args[1]);
                    int caged = 0;
                    // The world test runs before distance because Location.distance throws
                    // IllegalArgumentException for locations in different worlds. Example: range 5
                    // with players 3 and 7 blocks away in the sender's world gives caged = 1.
                    for (Player p : Bukkit.getOnlinePlayers())
                        // exclude command sender and players in other worlds
                        if (player != p && p.getWorld() == player.getWorld() && p.getLocation().distance(player.getLocation()) <= range) {

                            // The count is raised before cagePlayer runs and cagePlayer reports
                            // nothing back, so players it turns away as already caged are still
                            // counted.
                            caged += 1;
                            cagePlayer(p, sender, args);
                        }

                    // %amount% is replaced case-insensitively, so %AMOUNT% in the configured text
                    // works too.
                    CommonUtil.sendMessage(player, FileManager.getSettings().getString("Messages.CagedOthers").replaceAll("(?i)%amount%", String.valueOf(caged)));

                } else {

                    String notInt = FileManager.getSettings().getString("Messages.InvalidNumber", "");

                    if (senderPlayer) CommonUtil.sendMessage(player, notInt);
                    else CommonUtil.sendConsoleMessage(notInt);
                    return false;
                }
                return true;
            }
        }

        // check if first arg is a player

        Player reciever = Bukkit.getPlayer(args[0]);

        // Bukkit.getPlayer only finds online players, so null covers both unknown and offline
        // names; this check runs before the Other permission test, so a sender lacking that node
        // still learns whether the name is online.
        if (reciever == null) {

            if (senderPlayer) CommonUtil.sendMessage(player, GlobalStrings.getPlayerOffline(args[0]));
            else CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOffline(args[0]));
            return false;
        }

        String otherPerm = config.getString("Permissions.Other", "other");

        // A player naming themself also takes this path, so caging oneself by name needs the Other
        // node rather than Self.
        if (senderPlayer && !player.hasPermission("cage." + otherPerm)) {

            CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + otherPerm));
            return false;
        }

        // cage a player

        String message = FileManager.getSettings().getString("Messages.CagedOther", "").replaceAll("(?i)%player%", reciever.getName());

        // do not send message if sender is caging itself
        if (player != reciever && !CageUtil.isCaged(reciever)) {

            // player is null for the console and reciever never is, so the console gets the
            // confirmation unless the player is caged already.
            if (senderPlayer) CommonUtil.sendMessage(player, message);
            else CommonUtil.sendConsoleMessage(message);
        }

        // cagePlayer itself tells the sender when the target is already caged, which is why the
        // confirmation above is skipped for a caged target.
        cagePlayer(reciever, sender, args);

        return true;
    }

    /**
     *
     * Handles the /uncage command
     *
     */
    private static boolean uncageCommand(String args[], CommandSender sender) {

        boolean senderPlayer = sender instanceof Player;

        // display plugin info with no arguments
        if (args.length == 0) {

            List<String> messages = new ArrayList<>();
            String chatLine = senderPlayer ? GlobalStrings.CHAT_LINE : GlobalStrings.CONSOLE_CHAT_LINE;

            messages.add(chatLine);
            messages.add("");
            messages.add("&dCage &eby &bExampleDev");
            messages.add("");
            messages.add("&8Cage version: " + GlobalStrings.VERSION);
            messages.add(chatLine);

            for (String message : messages) sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));

            return true;
        }

        Player player = senderPlayer ? (Player) sender : null;
        FileConfiguration config = FileManager.getSettings();

        // Only me and round are keywords here; help and reload fall through to the player lookup
        // and are treated as player names.
        switch (args[0].toLowerCase()) {
            case "me" -> {
                String selfPerm = config.getString("Permissions.Self", "self");

                if (senderPlayer && !player.hasPermission("cage." + selfPerm)) {

                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + selfPerm));
                    return false;
                }

                // uncagePlayer is called whether or not the sender is caged; this method sends no
                // reply of its own on success.
                if (senderPlayer) CageUtil.uncagePlayer(player, false);
                else {

                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }

                return true;
            }
            case "round" -> {
                String roundPerm = config.getString("Permissions.Round", "round");

                if (senderPlayer && !player.hasPermission("cage." + roundPerm)) {

                    CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + roundPerm));
                    return false;
                }

                if (!senderPlayer) {

                    CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOnly());
                    return false;
                }

                // Same range rule as /cage: exactly two arguments, the second made of digits with
                // at most one dot.
                String rangeArg = (args.length == 2) ? args[1] : null;

                // check that a numeric range is present
                if (rangeArg != null && rangeArg.matches("\\d+\\.?\\d*|\\.\\d+")) {

                    // uncage all players within range
                    double range = Double.parseDouble(args[1]);
                    // uncaged counts every player in range that passes the world and distance
                    // tests, caged or not.
                    int uncaged = 0;
                    for (Player p : Bukkit.getOnlinePlayers())
                        // exclude command sender and players in other worlds
                        if (player != p && p.getWorld() == player.getWorld() && p.getLocation().distance(player.getLocation()) <= range) {

                            uncaged += 1;
                            CageUtil.uncagePlayer(p, false);
                        }

                    CommonUtil.sendMessage(player, FileManager.getSettings().getString("Messages.UncagedOthers").replaceAll("(?i)%amount%", String.valueOf(uncaged)));

                } else {

                    // The invalid-range reply uses Messages.UseNumber here but
                    // Messages.InvalidNumber in cageCommand, so the two commands can show
                    // different texts.
                    String notInt = FileManager.getSettings().getString("Messages.UseNumber", "");

                    if (senderPlayer) CommonUtil.sendMessage(player, notInt);
                    else CommonUtil.sendConsoleMessage(notInt);
                    return false;
                }
                return true;
            }
        }

        // check if first arg is a player
        Player reciever = Bukkit.getPlayer(args[0]);

        if (reciever == null) {

            if (senderPlayer) CommonUtil.sendMessage(player, GlobalStrings.getPlayerOffline(args[0]));
            else CommonUtil.sendConsoleMessage(GlobalStrings.getPlayerOffline(args[0]));
            return false;
        }

        String otherPerm = config.getString("Permissions.Other", "other");

        if (senderPlayer && !player.hasPermission("cage." + otherPerm)) {

            CommonUtil.sendMessage(player, GlobalStrings.getNoPermission("cage." + otherPerm));
            return false;
        }

        // uncage a player
        String message = FileManager.getSettings().getString("Messages.UncagedOther", "").replaceAll("(?i)%player%", reciever.getName());

        // do not send message if sender is uncaging itself
        if (player != reciever) {

            // Unlike cageCommand there is no isCaged test, so the confirmation is sent whether or
            // not the target was caged.
            if (senderPlayer) CommonUtil.sendMessage(player, message);
            else CommonUtil.sendConsoleMessage(message);
        }

        CageUtil.uncagePlayer(reciever, false);

        return true;
    }

    /**
     * Global caging method
     *
     */
    private static void cagePlayer(Player caged, CommandSender sender, String[] args) {

        // An empty map later becomes a null materials array, and a null size or delay is passed on
        // unchanged to CageUtil.cagePlayer when its flag is absent or invalid.
        Map<CageUtil.Slot, Material> slotMaterials = new HashMap<>();
        Integer size = null;
        Long delay = null;

        // This check comes before flag parsing, so flags given for an already caged player are
        // neither validated nor reported.
        if (CageUtil.isCaged(caged)) {

            CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.AlreadyCaged"));
            return;
        }

        // For round the first two arguments are skipped, otherwise only the first; since round
        // needs exactly two arguments, its slice is always empty. Arguments not starting with -T,
        // -S: or -D: are ignored silently, and a bad flag only skips that flag, so caging still
        // goes ahead with the rest.
        for (String arg : args[0].equalsIgnoreCase("round") ?  Arrays.copyOfRange(args, 2, args.length) : Arrays.copyOfRange(args, 1, args.length)) {

            if (arg.startsWith("-T")) {

                // Prefixes are case-sensitive, so -Tro: gives no slot and is reported as invalid.
                CageUtil.Slot slot =
                        arg.startsWith("-TRo:") ? CageUtil.Slot.ROOF
                            : arg.startsWith("-TWa:") ? CageUtil.Slot.WALL
                            : arg.startsWith("-TFl:") ? CageUtil.Slot.FLOOR
                            : arg.startsWith("-TFi:") ? CageUtil.Slot.FILLER
                            : null;

                // abort if invalid argument
                if (!arg.startsWith("-T:") && slot == null) {

                    CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.InvalidArgument", ""));
                    continue;
                }

                // abort if already set
                if (slot == null ? !slotMaterials.isEmpty() : slotMaterials.get(slot) != null) {

                    // A general -T: is refused once any slot is set, and a slot flag once its own
                    // slot is set, so order matters: "-T:glass -TRo:stone" rejects the second flag
                    // because -T: already filled ROOF, while "-T:glass -TFi:stone" is accepted
                    // because -T: fills every slot except FILLER.
                    CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.ArgumentSet", ""));
                    continue;
                }

                arg = FormattingUtils.ENUM.format(arg.substring(arg.indexOf(":")+1));
                // Everything after the first colon is taken as the material; the copy exists
                // because the lambda below can only capture an effectively final variable and arg
                // has just been reassigned.
                String materialName = arg;

                // The formatted text must equal a Material constant's name exactly and be a block
                // material, so item-only names fail as invalid.
                Optional<Material> found = Arrays.stream(Material.values()).filter(material -> material.toString().equals(materialName) && material.isBlock()).findFirst();

                // check if material is found and is a block
                if (found.isEmpty()) {

                    CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.InvalidMaterial", ""));
                    continue;
                }

                // add all slots if main slot
                for (CageUtil.Slot targetSlot : (slot == null ? CageUtil.Slot.values() : new CageUtil.Slot[] {slot}))
                    if (slot != null || targetSlot != CageUtil.Slot.FILLER)
                        slotMaterials.put(targetSlot, found.get());
            }

            // NumberUtils.parseInt returning null marks text that isn't an integer; no range is
            // enforced here, so zero or negative sizes are passed on.
            if (arg.startsWith("-S:")) {

                if (size != null) {

                    CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.ArgumentSet", ""));
                    continue;
                }

                Integer parsed = NumberUtils.parseInt(arg.substring(3));
                // abort if invalid argument
                if (parsed == null) {

                    CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.InvalidInteger", ""));
                    continue;
                }

                size = parsed;
            }

            if (arg.startsWith("-D:")) {

                // The first valid duration wins; a repeated -D: is reported and ignored.
                if (delay != null) {

                    CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.ArgumentSet", ""));
                } else {

                    try {

                        // A ConditionException leaves delay null, so a later -D: in the same
                        // command can still set it.
                        delay = TimeUnit.parse(arg.substring(3));
                    } catch (ConditionException e) {

                        CommonUtil.sendMessage(sender, FileManager.getSettings().getString("Messages.InvalidTime", ""));
                    }
                }
            }

        }

        // The array is sized to the number of slots and filled at each slot's index, leaving unset
        // slots null; for example only -TFi:glass gives an array whose FILLER entry alone is set.
        Material[] materials = slotMaterials.isEmpty() ? null : new Material[CageUtil.Slot.values().length];

        if (materials != null)
            for (Map.Entry<CageUtil.Slot, Material> entry : slotMaterials.entrySet())
                materials[entry.getKey().getIndex()] = entry.getValue();

        CageUtil.cagePlayer(caged, materials, size, delay);
    }

}
