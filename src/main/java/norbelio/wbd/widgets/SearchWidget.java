/*
 * Renders a search box and a clickable go cell as a fixed HTML table. Designer, preview and JSP
 * rendering all go through renderButton, and they differ only in whether the input is disabled.
 * The widget defines no properties, reports an unknown size, uses a fixed toolbox icon and
 * contributes no code inserters.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * This widget creates a little search box.
 */
public class SearchWidget extends WbdWidgetController {

  private static final String DEFAULT_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/search.png";

  @Override
  protected void init(WbdWidget instance) throws WbdException {
    // This widget does not have any properties.
  }

  @Override
  public String getLabel(WbdWidget instance) throws WbdException {
    return "Search field";
  }

  @Override
  public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
      throws WbdException {
    renderButton(instance, ud, buf, false);
  }

  /**
   * Display the search text field and its search button.
   * 
   * @param instance
   * @param ud
   * @param buf
   * @param withLinks
   * @throws WbdException
   */
  public void renderButton(WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean withLinks)
      throws WbdException {

    try {

      // This text is both the box's starting value and the value the onfocus handler compares
      // against, so focusing clears the box only while it still shows this prompt; with a store
      // label of "Shop" it reads "Search Shop".
      String initialValue = "Search " + WbdCache.getStoreLabel() + "";
      // With withLinks false the input tag ends in " disabled", so the designer and preview show
      // an input nobody can type into; JSP rendering passes true and gets an empty string.
      String disabledStr = (withLinks ? "" : " disabled");

      buf.append("<table cellpadding='0' cellspacing='0'>\n");
      buf.append("<tr>\n");
      buf.append("<td>\n");
      // The input's onchange and the go cell's onclick run the same script, resetSrch and then
      // jmpSrch with the box's current value. None of these functions is defined in this class.
      buf.append(
          " <input type='text' id='menuBarSrch' class='macMenuSrch' value='" + initialValue + "' onfocus=\"if ($('menuBarSrch').value=='"
              + initialValue + "'){$('menuBarSrch').value='';}\" onchange='resetSrch();jmpSrch($(\"menuBarSrch\").value)'"
              + disabledStr + ">\n");
      buf.append("</td>");
      buf.append("<td nowrap width='3'></td>\n");
      buf.append("<td class='macMenuSrchGo' onclick='resetSrch();jmpSrch($(\"menuBarSrch\").value)' nowrap>\n");
      buf.append("</td>\n");
      buf.append("</tr>");
      buf.append("</table>");

    } catch (Exception e) {
      // Any failure is written into the output as text instead of being thrown, so the surrounding
      // page still renders.
      buf.append("Error creating menus: " + e);
    }
  }

  @Override
  public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
      throws WbdException {
    renderButton(instance, ud, buf, false);

  }

  @Override
  public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
    String imgFile = DEFAULT_IMAGE;
    return imgFile;
  }

  @Override
  public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
    return WbdSizeInfo.unknownSizeInfo();
  }

  @Override
  public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
      throws WbdException {

    // JSP output is the only path that renders the input enabled.
    renderButton(instance, ud, buf, true);

  }

  @Override
  public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
      throws WbdException {

    // This widget needs no extra code inserters.
    CodeInserter inserters[] = new CodeInserter[0];
    // Adding an empty array leaves this widget with no inserters in the list.
    codeInserterList.add(inserters);
  }

}
