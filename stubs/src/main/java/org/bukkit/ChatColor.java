// Stand-in for the Minecraft server's API (org.bukkit): chat colour codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only these five of Bukkit's colours and formats exist, so values() and names such as {BLUE}
     * reach only these.
     */
    DARK_GREEN('2'), GREEN('a'), RED('c'), WHITE('f'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) > -1) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-or]", "");
    }
}
