package norbelio.wbd.util;

/**
 * Sample source of the ttWbd layer of the develDir, for DuplicateClassReport:
 * the ttSite layer has a file of the same name.
 */
public class SiteSettings {
}
