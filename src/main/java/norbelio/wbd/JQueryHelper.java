package norbelio.wbd;

/**
 * A special case: a class to help insert code into all pages
 * that require the JQuery library.
 * 
 * @see CodeInserter
 * @see CodeInserter.CodeInsertionPosition
 * @see WbdPage
 *
 */
public class JQueryHelper {

    public static CodeInserter codeInserter(WbdGenerator generator)
    throws WbdException
    {
        String finalUrl;
        if (generator.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {
            finalUrl = "http://ajax.googleapis.com/ajax/libs/jquery/1.4.3/jquery.min.js";
        } else {
            String whoNeedsIt = JQueryHelper.class.getName();
            finalUrl = generator.finalUrlForAsset("norbelio/frameworks/jquery-1.4.3/jquery-1.4.3.min.js", whoNeedsIt, false);
        }
        return new JavascriptLinkInserter(finalUrl);
    }
}
