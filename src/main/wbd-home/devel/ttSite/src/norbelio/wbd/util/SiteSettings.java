package norbelio.wbd.util;

/**
 * Sample source of the ttSite layer of the develDir: it stands in for the file of
 * the same name in the ttWbd layer, so DuplicateClassReport lists both.
 */
public class SiteSettings {
}
