package com;

import unnamed.ResourceReader;

/**
 * Purchase and branding values read once at start-up from two "key:value" text files (UTF-8,
 * CRLF lines, read with ResourceReader). The SMS number and text are not kept here.
 */
public final class Config {
    /** Messages sent per purchase. GameContext takes the sent count modulo it, so it stays > 0. */
    public static int smsCount = 1;
    /** Yuan per message. */
    public static int unitFee;
    /** Last line of the purchase page. */
    public static String footerText = "";
    /** The "About" page; TextViewer splits it on CRLF. */
    public static String aboutText = "关于我们\r\n应用名称:";
    /** Logo images shown at boot, with ms per frame and background colour per frame. */
    public static String[] frameFiles;
    public static short[] frameDelays;
    public static int[] frameColors;
    /** Distribution sub-channel code. */
    public static String subChannel = "";

    /**
     * Keys: count (messages per purchase), fee (yuan per message), footer, about (lines joined by
     * '|'), and optionally logo (image paths), logoDelay (ms) and logoColor (RGB), comma-separated,
     * one entry per frame. A missing file or key keeps the default.
     */
    public static void loadSmsTable(String path) {
        ResourceReader r = ResourceReader.open(path);
        if (r == null) return;
        // Only a positive count replaces smsCount; 0 or a negative value is ignored, so the modulo
        // in GameContext never divides by zero.
        if (r.getInt("count") > 0) smsCount = r.getInt("count");
        // fee has no guard, so unitFee always takes what getInt returns for this key.
        unitFee = r.getInt("fee");
        if (r.getString("footer") != null) footerText = r.getString("footer");
        String about = r.getString("about");
        if (about != null && about.length() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < about.length(); i++) {
                // One file line holds the whole page, so '|' stands for a line break: "A|B"
                // becomes "A\r\nB", which TextViewer splits back into two lines.
                if (about.charAt(i) == '|') sb.append("\r\n");
                else sb.append(about.charAt(i));
            }
            aboutText = sb.toString();
        }
        frameFiles = r.getStringArray("logo");
        int[] delays = r.getIntArray("logoDelay");
        // A null result keeps the previous frameDelays.
        if (delays != null) {
            frameDelays = new short[delays.length];
            // Delays are narrowed to short, so a value above 32767 ms wraps negative.
            for (int i = 0; i < delays.length; i++) frameDelays[i] = (short) delays[i];
        }
        frameColors = r.getIntArray("logoColor");
    }

    /** Key: channel. */
    public static void loadSubChannelTable(String path) {
        ResourceReader r = ResourceReader.open(path);
        // subChannel changes only when both the file and the channel key are present.
        if (r != null && r.getString("channel") != null) subChannel = r.getString("channel");
    }
}
