/*
 * Holds two static lists of built-in effect entries, and each entry maps a key to an asset zip
 * path under effects/res or beauty/res. Both lists stay null until initOnlineEffects and
 * initBeautyEffects run. EffectInstaller.installBuiltinEffects iterates both lists, so both init
 * methods must be called before it. Each init call replaces its list with a new one, so repeated
 * calls do not pile up duplicate entries. The three item classes share the same five public fields
 * but differ in how zipPath and type are set, and the installer reads only zipPath, type and
 * displayName.
 */
package com.valsadex.funny.main.openglfilter.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置特效清单，条目名与 assets 中的 .zip 文件名一一对应。
 * 使用前需先调用 {@link #initOnlineEffects()} 与 {@link #initBeautyEffects()}。
 */
public final class EffectCatalog {

    /** effects/res 下的变形特效。 */
    public static List<OnlineEffectItem> onlineEffects;

    /** beauty/res 下的美颜特效。 */
    public static List<BeautyEffectItem> beautyEffects;

    /**
     * Rebuilds the list with 15 entries in a fixed order, which is the order the installer
     * extracts them. Every type here is 0, 2 or 3, all at least 0, so the installer extracts every
     * entry. The constructor turns key "50109_3" into zipPath "effects/res/50109_3.zip".
     */
    public static void initOnlineEffects() {
        onlineEffects = new ArrayList<>();
        // In every entry the display name repeats the key; the installer checks for a folder of
        // that name to decide whether to skip extraction.
        onlineEffects.add(new OnlineEffectItem("10012_2",      0, "10012_2",      "rainbow"));
        onlineEffects.add(new OnlineEffectItem("50109_2",      3, "50109_2",      "weisuo / xieyan"));
        onlineEffects.add(new OnlineEffectItem("170009_2",     2, "170009_2",     "slim face"));
        onlineEffects.add(new OnlineEffectItem("170010_1",     2, "170010_1",     "mirrorface"));
        onlineEffects.add(new OnlineEffectItem("50109_11",     3, "50109_11",     "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_3",      3, "50109_3",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_8",      3, "50109_8",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_9",      3, "50109_9",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_5",      3, "50109_5",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_4",      3, "50109_4",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_7",      3, "50109_7",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("900317_1_tiger", 3, "900317_1_tiger", "tiger"));
        onlineEffects.add(new OnlineEffectItem("50109_6",      3, "50109_6",      "mojing"));
        onlineEffects.add(new OnlineEffectItem("50109_10",     3, "50109_10",     "mojing"));
        onlineEffects.add(new OnlineEffectItem("20088_1_b",    3, "20088_1_b",    "animal_catfoot_b"));
    }

    /**
     * Rebuilds the list with 37 entries: one "none" entry and 36 eyesNfaceM entries, with N and M
     * each running from 0 to 5. For example, key "eyes2face4" becomes zipPath
     * "beauty/res/eyes2face4.zip".
     */
    public static void initBeautyEffects() {
        beautyEffects = new ArrayList<>();
        // Type -1 makes EffectInstaller skip this entry, so no beauty/res/none.zip is ever opened
        // for it.
        beautyEffects.add(new BeautyEffectItem("none",       -1, "none",       "passthrough"));
        // Every remaining entry has type 3 and a display name equal to its key, so each one is
        // extracted unless a folder of that name already exists.
        beautyEffects.add(new BeautyEffectItem("eyes0face0",  3, "eyes0face0", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes0face1",  3, "eyes0face1", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes0face2",  3, "eyes0face2", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes0face3",  3, "eyes0face3", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes0face4",  3, "eyes0face4", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes0face5",  3, "eyes0face5", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes1face0",  3, "eyes1face0", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes1face1",  3, "eyes1face1", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes1face2",  3, "eyes1face2", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes1face3",  3, "eyes1face3", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes1face4",  3, "eyes1face4", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes1face5",  3, "eyes1face5", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes2face0",  3, "eyes2face0", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes2face1",  3, "eyes2face1", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes2face2",  3, "eyes2face2", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes2face3",  3, "eyes2face3", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes2face4",  3, "eyes2face4", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes2face5",  3, "eyes2face5", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes3face0",  3, "eyes3face0", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes3face1",  3, "eyes3face1", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes3face2",  3, "eyes3face2", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes3face3",  3, "eyes3face3", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes3face4",  3, "eyes3face4", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes3face5",  3, "eyes3face5", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes4face0",  3, "eyes4face0", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes4face1",  3, "eyes4face1", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes4face2",  3, "eyes4face2", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes4face3",  3, "eyes4face3", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes4face4",  3, "eyes4face4", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes4face5",  3, "eyes4face5", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes5face0",  3, "eyes5face0", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes5face1",  3, "eyes5face1", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes5face2",  3, "eyes5face2", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes5face3",  3, "eyes5face3", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes5face4",  3, "eyes5face4", "bigeyes"));
        beautyEffects.add(new BeautyEffectItem("eyes5face5",  3, "eyes5face5", "bigeyes"));
    }

    /** 贴纸条目，type 固定为 3。 */
    public static final class StickerItem {
        public String key;
        public String zipPath;
        /**
         * Always 3 for this class, whatever the caller passes to the constructor.
         */
        public int type;
        public String displayName;
        public String category;

        /**
         * Takes zipPath exactly as given instead of deriving it from key, and fixes type at 3.
         * Neither catalog list holds sticker items.
         */
        public StickerItem(String key, String zipPath, String displayName, String category) {
            this.key = key;
            this.zipPath = zipPath;
            this.type = 3;
            this.displayName = displayName;
            this.category = category;
        }
    }

    /** 美颜特效条目。 */
    public static final class BeautyEffectItem {
        public String key;
        public String zipPath;
        /**
         * A negative value makes the installer skip the entry; for zero and above, the installer
         * does not tell values apart.
         */
        public int type;
        public String displayName;
        public String category;

        /**
         * Derives zipPath as "beauty/res/" + key + ".zip" and keeps type as passed, so one key
         * string decides both the asset path and, through the catalog data, the display name.
         */
        public BeautyEffectItem(String key, int type, String displayName, String category) {
            this.key = key;
            this.zipPath = "beauty/res/" + key + ".zip";
            this.type = type;
            this.displayName = displayName;
            this.category = category;
        }
    }

    /** 变形特效条目。 */
    public static final class OnlineEffectItem {
        public String key;
        public String zipPath;
        /**
         * The installer uses this only as a filter: an entry with a value below 0 is not
         * extracted.
         */
        public int type;
        public String displayName;
        public String category;

        /**
         * Works like the beauty constructor but with the prefix "effects/res/"; key "20088_1_b"
         * gives "effects/res/20088_1_b.zip".
         */
        public OnlineEffectItem(String key, int type, String displayName, String category) {
            this.key = key;
            this.zipPath = "effects/res/" + key + ".zip";
            this.type = type;
            this.displayName = displayName;
            this.category = category;
        }
    }
}
