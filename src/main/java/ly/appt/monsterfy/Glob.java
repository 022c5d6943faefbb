/*
 * Two string constants with no behaviour; concatenating share_string and then package_name gives
 * the complete invite text with its store link.
 */
package ly.appt.monsterfy;

/**
 * The invite that MonsterfyModel sends: share_string followed by package_name.
 */
public class Glob {

    public static final String share_string = "Turn your friends into monsters with me! Get the app: https://play.google.com/store/apps/details?id=";

    public static final String package_name = "com.valdenor.apps.livemonstercamera";
}
