/*
 * Turns one named section of a form definition into a designer view, a preview and JSP output. A
 * child stored under the index "layout" holds the user's own arrangement of the section's fields.
 * In preview and production, fields the layout leaves out are still rendered in a fallback table,
 * using label and answer widgets created on demand and kept as extra children. Children are saved
 * to XML as "cell" elements that hold an index and a widget, and are loaded back from the same
 * shape. The static helpers walk up the parent chain to find the enclosing section and its name.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;
import java.util.HashSet;

import norbelio.forms.IFormField;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormException;
import norbelio.forms.WbdSection;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.DesignerHelper;
import norbelio.wbd.UserPreferences;
import norbelio.wbd.WbdChildIndex;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetId;

/**
 * Represents a section within a form.
 * The section controlled by this widget (i.e. the section name) is held in the instance
 * properties for this widget.
 * The systems allows the user to lay out the fields from the widget into a grid,
 * or leave smart to sort this all out for himself.
 * Either way, all fields (except those that have been asked to be ignored) are included in the
 * field. They just are laid out differently.
 */
public class WbdSectionWidget extends WbdWidgetController
{
	/**
	 * Property holding the name of the form section this widget shows; it is looked up with
	 * WbdForm.findSection.
	 */
	public static final String PROPERTY_SECTION = "section";
	/**
	 * Read-only property naming the fields placed by the default layout.
	 */
	public static final String PROPERTY_DEFAULT_LAYOUT_FIELDS = "defaultFields";
	/**
	 * Read-only property naming the fields left out of the section.
	 */
	public static final String PROPERTY_IGNORED_FIELDS = "ignoredFields";
	/**
	 * Radio property whose value "Y" ignores fields added to the section later and "N" puts them
	 * in the default layout.
	 */
	public static final String PROPERTY_IGNORE_NEW_FIELDS = "ignoreNewFields";
	
	@Override
	public String getLabel(WbdWidget instance)
			throws WbdException {
		return "Section";
	}
	
	@Override
	protected void init(WbdWidget instance)
			throws WbdException {
		
		// New sections get the name "section_1" until the user changes it.
		WbdStringProperty nameProperty = new WbdStringProperty(PROPERTY_SECTION, null, "Section", "section_1");
		instance.defineProperty(nameProperty);
		
		WbdStringProperty defaultFieldsProperty = new WbdStringProperty(
				PROPERTY_DEFAULT_LAYOUT_FIELDS, null, "Default fields", "");
		// Editing is switched off because the value is a list kept as data rather than typed in
		// the property panel.
		defaultFieldsProperty.setEditable(false);
		instance.defineProperty(defaultFieldsProperty);

		WbdStringProperty ignoredFieldsProperty = new WbdStringProperty(
				PROPERTY_IGNORED_FIELDS, null, "Ignored field", "");
		ignoredFieldsProperty.setEditable(false);
		instance.defineProperty(ignoredFieldsProperty);
		
		// Options are encoded as value:label pairs separated by commas, with "Y" as the default.
		WbdRadioTextProperty ignoreFutureFieldsProperty = new WbdRadioTextProperty(PROPERTY_IGNORE_NEW_FIELDS, null, "New fields",
				"Y:Ignore,N:Default layout", "Y");
		instance.defineProperty(ignoreFutureFieldsProperty);
	}
	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException
	{
		generator.getProject();
		
		try {
			try {
				UserPreferences pref = DesignerHelper.getUserPreferences(ud);
				int depth = instance.getDepth();
				UserPreferences.ColorScheme colorScheme = pref.getCurrentColorScheme();
				String lineColor = colorScheme.getLineColor(depth);
				String cellColor = colorScheme.getCellColor(depth);
				lineColor = "#e0e0e0";
				cellColor = "#ffffff";
				
				// The grid line width from the user's preferences sets the dashed border width of
				// the layout cell.
				int lineWidth = pref.getGridLineWidth();
				
				// Get the section name
				WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
				// The form widget is needed as well as the form definition, because sibling
				// sections are found among its children.
				WbdWidget formInstance = WbdFormWidget.findTheFormWidgetInstance(instance);
				String sectionName = instance.getProperty(PROPERTY_SECTION, null);
				// Collects the linked widget names of layouts that other sections already use, so
				// an empty layout can offer to reuse them.
				HashSet<String> framesInUse = new HashSet<String>();
				
				WbdChildIndex layoutIndex = new WbdChildIndex("layout");
				for (WbdChildIndex index : formInstance.getChildIndexes()) {
					WbdWidget section = formInstance.findChildByIndex(index);
					
					// Find the section controller
					WbdWidgetController childController = section.getController();
					if (childController instanceof WbdSectionWidget) {
						// It is a section
						WbdWidget tmpLayoutWidget = section.findChildByIndex(layoutIndex);
						if (tmpLayoutWidget != null) {
							String baseWidget = tmpLayoutWidget.getLinkedWidgetName();
							// Layouts that are plain grids, or that have no name, are left out
							// because the "[Add a grid]" link already covers them.
							if (baseWidget != null && !baseWidget.equals("") && !baseWidget.equals("toolbox.grid")) {
								framesInUse.add(baseWidget);
							}
						}
					}
				}

				// A section widget whose name no longer matches any section in the form definition
				// renders only a notice and stops here.
				WbdSection section = form.findSection(sectionName);
				if (section == null) {
					rh.append("Need to delete this section widget");
					return;
				}
				// Sorts the section's fields into those in the default layout and those to ignore;
				// the two lists feed the summary boxes at the end.
				WbdSectionFieldCategorization fieldLists = WbdSectionFieldCategorization.categorizeFields(generator, instance, section, true);
				
		
				WbdWidget layoutWidget = instance.findChildByIndex(layoutIndex);
	
				boolean singleRecord = true;
				// The cell id combines this instance, the prefix "cell" and the "layout" index,
				// and insertWidgetIntoGrid uses it as the drop target.
				WidgetId cellId = new WidgetId(instance);
				if (singleRecord) {
					cellId.setPrefix("cell");
					cellId.setIndex(layoutIndex);
					String styleClass = "designer-properties";
				
					rh.append("\n<!-- Layout area -->\n");
					rh.append("<br/><div class=\"wbdQuestionLabel\">Section " + sectionName +"<br/><br/></div>\n");
					rh.append("<table border='0' cellpadding='0' cellspacing='0' zbgcolor='" + cellColor + "' width=\"100%\">\n");
					rh.append(" <tr>\n");
					rh.append("   <td width=\"5\" nowrap>");
					rh.append("   <td id='" + cellId.fullPath() + "' class=\"" + styleClass + "\" style=\"" +
							"background-color:" + cellColor + ";"
							+ "padding:4px;border-style:dashed;border-width:" + lineWidth + "px;border-color:" + lineColor + ";"
							+ "background-image:URL(/ttsvr/norbelio/wbd/images/designer/formEdit-custom.png);"
							+ "background-position:top right;"
							+ "background-repeat: no-repeat;"
							+ "\">\n");
					// With no layout child yet, the cell shows a drop prompt plus links that
					// insert a new grid or one of the frames collected above.
					if (layoutWidget == null) {
						rh.append("<span class='wbdEmptyCell'><br/>&nbsp;&nbsp;Drag widgets here to lay out this section.<br/><br/>");
						String js;
						js = "insertWidgetIntoGrid('" + cellId.fullPath() + "', 'toolbox.grid')";
						rh.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"#\" onclick=\"" + js + "\">[Add a grid]<br/>\n");
						
						// Include any other frames in use
						for (String path : framesInUse) {
							js = "insertWidgetIntoGrid('" + cellId.fullPath() + "', '" + path + "')";
							rh.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"#\" onclick=\"" + js + "\">[Add frame " + path + "]<br/>\n");
						}
						rh.append("<br/><br/></span>");
						
						rh.append("\n");
					} else {
						// An existing layout renders itself, and its children, inside the dashed
						// cell.
						layoutWidget.renderForDesignerWithWrapper(generator, ud, rh);
					}
					rh.append("   </td>");
					rh.append("   <td width=\"5\" nowrap>");
					rh.append(" </tr>\n");
					rh.append("</table>\n");

					
				} else {
					boolean needHeader = false;
					
					// Each row has numColumns content cells plus numColumns+1 one-pixel divider
					// cells, so with 5 columns a full-width rule spans 5*2+1 = 11 cells.
					int numColumns = 5;
					String styleClass = "infoBlockSummary";
					styleClass += " designer-properties";
					rh.append("<table border='0' cellpadding='0' cellspacing='0' bgcolor='" + cellColor + "'>\n");
					rh.append(" <tr>\n");
					rh.append("  <td colspan=\"" + (numColumns*2+1) + "\" style=\"height:1px; background-color:" + lineColor + "\" nowrap></td>\n");
					rh.append(" <tr/>\n");
					if (needHeader) {
						rh.append(" <tr>\n");
						for (int i = 0; i < numColumns; i++) {
							// headerIndex(0) gives "header1", so header children are numbered from
							// one.
							WbdChildIndex index = headerIndex(i);
							rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
							WbdWidget child = instance.findChildByIndex(index);
							String emptyMarker = "<span class='wbdEmptyCell'>x</span>";
							cellId = new WidgetId(instance);
							cellId.setPrefix("cell");
							cellId.setIndex(index);
							rh.append("   <td id='" + cellId.fullPath() + "' class='" + styleClass + "'>\n");
							if (child == null) {
								rh.append("    "  + emptyMarker + " ");
								rh.append("\n");
							} else {
								child.renderForDesignerWithWrapper(generator, ud, rh);
							}
							rh.append("   </td>");
						}
						rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
						rh.append(" </tr>\n");
						rh.append(" <tr>\n");
						rh.append("  <td colspan=\"" + (numColumns*2+1) + "\" style=\"height:1px; background-color:" + lineColor + "\" nowrap></td>\n");
						rh.append(" <tr/>\n");
					}
					
					// Render each of the cells in the main section
					rh.append(" <tr>\n");
					for (int i = 0; i < numColumns; i++) {
						WbdChildIndex index = cellIndex(i);
						rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
						WbdWidget child = instance.findChildByIndex(index);
						String emptyMarker = "<span class='wbdEmptyCell'>x</span>";
						cellId = new WidgetId(instance);
						cellId.setPrefix("cell");
						cellId.setIndex(index);
						rh.append("   <td id='" + cellId.fullPath() + "' class='" + styleClass + "'>\n");
						if (child == null) {
							rh.append("    "  + emptyMarker + " ");
							rh.append("\n");
						} else {
							child.renderForDesignerWithWrapper(generator, ud, rh);
						}
						rh.append("   </td>");
					}
					rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
					rh.append(" </tr>\n");
					rh.append(" <tr>\n");
					rh.append("  <td colspan=\"" + (numColumns*2+1) + "\" style=\"height:1px; background-color:" + lineColor + "\" nowrap></td>\n");
					rh.append(" <tr/>\n");
					rh.append("</table>\n");

					
				}
				
				// Include a summary of any fields that were in the default layout.
				rh.append("<div class=\"ui-state-highlight ui-corner-all\" style=\"margin-top: 5px; padding: 0 .7em;\">\n");
				rh.append("\t<p><span class=\"ui-icon ui-icon-check\" style=\"float: left; margin-right: .3em;\"></span>\n");
				for (String fieldName : fieldLists.getFieldsInDefaultLayout()) {
					rh.append("&nbsp;" + fieldName);
				}
				rh.append("</p>\n");
				rh.append("</div>\n");
				
				// Show any fields that will be ignored
				rh.append("<div class=\"ui-state-highlight ui-corner-all\" style=\"margin-top: 5px; padding: 0 .7em;\">\n");
				rh.append("\t<p><span class=\"ui-icon ui-icon-close\" style=\"float: left; margin-right: .3em;\"></span>\n");
				for (String fieldName : fieldLists.getFieldsToIgnore()) {
					rh.append("&nbsp;" + fieldName);
				}
				rh.append("</p>\n");
				rh.append("</div>\n");

			} catch (WbdFormException e) {
				// Form lookup failures are wrapped so that callers see only WbdException.
				throw new WbdException(e);
			}
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * Parses the "numColumns" property, falling back to 1 when the value is missing or is not an
	 * integer.
	 */
	private int getNumColumns(WbdWidget instance)
			throws WbdException {
		
		String numColumnStr = instance.getProperty("numColumns", null);
		int numColumns = 1;
		try {
			numColumns = Integer.parseInt(numColumnStr);

		} catch (NumberFormatException e) {
		}		
		return numColumns;
	}
	
	/**
	 * A header row is assumed unless the "headerRow" property starts with N in either case, for
	 * example "no" or "N".
	 */
	private boolean needHeader(WbdWidget instance)
			throws WbdException {
		String headerRowStr = instance.getProperty("headerRow", null);
		boolean needHeader = true;
		if (headerRowStr.toUpperCase().startsWith("N")) {
			needHeader = false;
		}
		return needHeader;
	}
	
	/**
	 * Converts a zero-based column to a one-based child index, so 0 gives "header1".
	 */
	private WbdChildIndex headerIndex(int i)
	{
		i++;
		return new WbdChildIndex("header" + i);
	}
	
	
	/**
	 * Converts a zero-based column to a one-based child index, so 2 gives "cell3".
	 */
	private WbdChildIndex cellIndex(int i)
	{
		i++;
		return new WbdChildIndex("cell" + i);
	}

	/**
	 * Sections add no code inserters of their own.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
			throws WbdException {
	} 
	
	/**
	 * Writes the widget's own properties first, then one cell element per child;
	 * loadPropertiesFromXml reads back this same shape.
	 */
	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent)
			throws WbdException {
		instance.getProperties().writeProperties(pw, indent, null);
		
		Iterable<WbdChildIndex> childIndexes = instance.getChildIndexes();
		for (WbdChildIndex index : childIndexes) {
			pw.println(indentStr(indent) + "<cell>");
			pw.println(indentStr(indent + 1) + "<index>" + index.getIndexStr() + "</index>");
			// Properties stored against the child's index are written inside the cell, next to the
			// child they belong to.
			instance.getProperties().writeProperties(pw, indent + 1, index);
			WbdWidget child = instance.findChildByIndex(index);
			child.saveToFile(generator, pw, indent + 1);
			pw.println(indentStr(indent) + "</cell>");
		}
	}

	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node)
			throws WbdException {
		// The superclass loads the widget's own properties before the children are attached.
		super.loadPropertiesFromXml(generator, widget, node);
		
		XNodes cells;
		try {
			cells = node.getNodes("./cell");
		} catch (XDataException e) {
			throw new WbdException("Error getting cells");
		}

		// Each cell is read back by index; a cell with no widget element is skipped, so no child
		// is created for it.
		while (cells.next()) {
			String indexStr = cells.getText("./index");
			WbdChildIndex index = new WbdChildIndex(indexStr);
			try {
				XNodes widgetNode = cells.getNodes("./widget");
				if (widgetNode.next()) {
					WbdWidget child =  WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					// Attaching the child under its saved index is what lets
					// findChildByIndex("layout") and the dud lookups find it again.
					child.setParent(widget, index);
				}
			} catch (XDataException e) {
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
	}
	
	/**
	 * Marks the section as a widget that holds children, such as the layout and the dud label and
	 * answer widgets.
	 */
	@Override
	public boolean isContainer()
	{
		return true;
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		// A section reports no fixed size because its content depends on the layout and the
		// fields.
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh)
			throws Exception {
		// The false flag selects the JSP branches, which cast ud to UimHelper.
		renderForPreviewAndProduction(generator, instance, ud, rh, false);
	}
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException
	{
		// The true flag selects the preview branches, so no UimHelper cast is needed.
		renderForPreviewAndProduction(generator, instance, ud, rh, true);
	}
	
	/**
	 * Renders the layout child, if there is one, then a table row for each section field whose
	 * label or answer the layout does not contain; isPreview chooses between preview and JSP
	 * rendering for every widget drawn.
	 */
	public void renderForPreviewAndProduction(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, boolean isPreview)
			throws WbdException
	{
		WbdLibrary project = generator.getProject();
		
		try {
			try {
				// Render the layout widget
				WbdChildIndex index = new WbdChildIndex("layout");
				WbdWidget layoutWidget = instance.findChildByIndex(index);
				WbdChildIndex ignoreIndex = new WbdChildIndex("ignored");
				instance.findChildByIndex(ignoreIndex);
				
				if (layoutWidget != null) {
					if (isPreview) {
						layoutWidget.getController().renderForPreview(generator, layoutWidget, ud, rh);
					} else {
						// In JSP mode ud must be a UimHelper; renderForJSP guarantees this by
						// passing its own UimHelper argument.
						layoutWidget.getController().renderForJSP(generator, layoutWidget, (UimHelper) ud, rh);
					}
				}
				
				// Render any fields missing from the layout.
				String sectionName = instance.getProperty(PROPERTY_SECTION, null);
				WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
				WbdSection section = form.findSection(sectionName);
				if (section != null) {
					HashSet<String> foundLabels = new HashSet<String>();
					HashSet<String> foundFields = new HashSet<String>();
					// With no layout both sets stay empty, so every field in the section gets a
					// fallback row.
					if (layoutWidget != null)
						WbdSectionFieldCategorization.findLabelsAndFields(layoutWidget, foundLabels, foundFields);
					
					// Both core widgets are checked up front so that a missing library entry fails
					// fast with a clear message.
					WbdWidget originalLabelWidget = project.findWidget(generator, new WidgetId("core.forms.label"));
					if (originalLabelWidget == null) {
						throw new WbdException("Unknown widget: core.forms.label");
					}
					WbdWidget originalFieldWidget = project.findWidget(generator, new WidgetId("core.forms.field"));
					if (originalFieldWidget == null) {
						throw new WbdException("Unknown widget: core.forms.field");
					}
						
					rh.append("<table>\n");
					for (IFormField field : section.getFields()) {
						String name = field.getName();
						// A field missing from either set gets a row, for example a field "age"
						// whose label is laid out but whose answer is not gets an empty label cell
						// and a rendered answer.
						if (!foundFields.contains(name) ||  !foundLabels.contains(name)) {
							//  We are missing a label and/or a field
							rh.append("  <tr>\n");
							
							//  Display the label.
							rh.append("    <td>\n");
							if (!foundLabels.contains(name)) {
								
								// The "dudLabel_" prefix gives each field's fallback label its own
								// child index, so it is created once and reused on later renders.
								WbdChildIndex labelIndex = new WbdChildIndex("dudLabel_" + name);
								WbdWidget labelWidget = instance.findChildByIndex(labelIndex);
								if (labelWidget == null) {
									labelWidget = new WbdWidget(originalLabelWidget);
									labelWidget.setParent(instance, labelIndex);
								}
								// The question name is set again on every render, so reused
								// widgets always point at the current field.
								labelWidget.setProperty("questionName", null, name);
								if (isPreview) {
									labelWidget.getController().renderForPreview(generator, labelWidget, ud, rh);
								} else {
									labelWidget.getController().renderForJSP(generator, labelWidget, (UimHelper) ud, rh);
								}
							}
							rh.append("    </td>\n");
							
							//  Display the data field.
							rh.append("    <td>\n");
							if (!foundFields.contains(name)) {
								
								WbdChildIndex answerIndex = new WbdChildIndex("dudAnswer_" + name);
								WbdWidget fieldWidget = instance.findChildByIndex(answerIndex);
								// A new answer widget uses the field's preferred widget, after its
								// name is fully qualified, or core.forms.field if that name cannot
								// be found.
								if (fieldWidget == null) {
									String preferredWidget = field.getPreferredWidget();
									preferredWidget = WbdWidget.checkFullyQualifiedWidgetName(preferredWidget);
									WbdWidget linkedWidget = project.findWidget(generator, new WidgetId(preferredWidget));
									if (linkedWidget == null) {
										linkedWidget = project.findWidget(generator, new WidgetId("core.forms.field"));
									}
									fieldWidget = new WbdWidget(linkedWidget);
									fieldWidget.setParent(instance, answerIndex);
								}
								fieldWidget.setProperty("questionName", null, name);
								if (isPreview) {
									fieldWidget.getController().renderForPreview(generator, fieldWidget, ud, rh);
								} else {
									fieldWidget.getController().renderForJSP(generator, fieldWidget, (UimHelper) ud, rh);
								}
							}
							rh.append("    </td>\n");
							
							//  End the line
							rh.append("  </tr>\n");
						}
					}
					rh.append("</table>\n");

				}				
			} catch (Exception e) {
				// Every failure while rendering, including one from the UimHelper cast, is wrapped
				// in WbdException.
				throw new WbdException(e);
			}
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * Return the section widget instance containing the specified instance,
	 * or the instance itself if it is a section widget.
	 */
	public static WbdWidget findTheSectionWidgetInstance(WbdWidget instance)
			throws WbdException
	{
		// Walks up from the given widget and stops at the first ancestor whose controller is a
		// section; returns null if the root is reached without finding one.
		while (instance != null) {
			if (instance.getController() instanceof WbdSectionWidget) {
				return instance;
			}
			
			// Check the parent's widget
			instance = instance.getParent();
		}
		return null;
	}
	
	
	/**
	 * Return the section name for the section widget containing the specified instance.
	 */
	public static String findTheSectionName(WbdWidget instance)
			throws WbdException
	{
		// Uses the same upward walk as findTheSectionWidgetInstance but returns the section
		// property of the widget found.
		while (instance != null) {
			if (instance.getController() instanceof WbdSectionWidget) {
				String name = instance.getProperty(PROPERTY_SECTION, null);
				return name;
			}
			
			// Check the parent's widget
			instance = instance.getParent();
		}
		
		// We didn't find it
		return null;
	}
}
