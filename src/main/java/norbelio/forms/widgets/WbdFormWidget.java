package norbelio.forms.widgets;

import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import norbelio.forms.IFormField;
import norbelio.forms.IFormPojoProductionHelper;
import norbelio.forms.IFormProductionHelper;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormDefinitionException;
import norbelio.forms.WbdFormException;
import norbelio.forms.WbdFormRule;
import norbelio.forms.WbdSection;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.GridWidget;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdChildIndex;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetId;

/**
 * Base class of the form widgets. A subclass supplies the form definition (sections, fields and
 * rules) and optionally a production helper giving the records. The form widget holds one section
 * widget per section of the definition, under the section's name, and shows or hides each section
 * by the rules that jump to it.
 * <p>
 * HTML ids: the form is "&lt;id&gt;_formId", a section "&lt;id&gt;_section_&lt;section&gt;" and a field
 * "&lt;id&gt;_&lt;section&gt;_&lt;field&gt;", where &lt;id&gt; is the form widget's id within its root.
 */
public abstract class WbdFormWidget extends WbdWidgetController {

	/**
	 * The library widget cloned for a section that has no section widget yet.
	 */
	private static final String SECTION_WIDGET = "core.forms.section";

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("formName", null, "Form name", "form"));
	}

	public abstract String getId(WbdWidget instance) throws WbdException;

	public abstract WbdForm getForm(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException;

	/**
	 * The production helper class giving the records, or null or "" for none.
	 */
	public abstract String getProductionHelperName(WbdWidget instance, UimData ud) throws WbdException;

	public abstract SnippetParam[] getProductionHelperParams(WbdWidget instance, UimData ud) throws WbdException;

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Form";
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * Return the form widget instance containing the specified instance, or the instance itself
	 * if it is a form widget, or null.
	 */
	public static WbdWidget findTheFormWidgetInstance(WbdWidget instance) throws WbdException {
		while (instance != null) {
			if (instance.getController() instanceof WbdFormWidget)
				return instance;
			instance = instance.getParent();
		}
		return null;
	}

	/**
	 * Return the definition of the form containing the specified instance.
	 */
	public static WbdForm findTheFormDefinition(WbdGenerator generator, UimData ud, WbdWidget instance) throws WbdException {
		WbdWidget formWidget = findTheFormWidgetInstance(instance);
		if (formWidget == null)
			throw new WbdFormException("Widget is not within a form: " + instance.fullPath());
		WbdForm form = ((WbdFormWidget) formWidget.getController()).getForm(generator, formWidget, ud);
		if (form == null)
			throw new WbdFormDefinitionException("Form " + formWidget.fullPath() + " has no definition");
		return form;
	}

	/**
	 * The HTML id of a field's input element (also the name of a radio group).
	 */
	public static String htmlElementIdForField(WbdWidget formWidget, String sectionName, String fieldName) {
		return formWidget.getIdWithinRootWidget() + "_" + sectionName + "_" + fieldName;
	}

	/**
	 * "firstName" or "FirstName" gives "First name" (or "first name" if capitaliseFirst is false).
	 */
	protected String camelisedToLabel(String name, boolean capitaliseFirst) {
		StringBuffer label = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1)))
				label.append(' ');
			label.append((i == 0 && capitaliseFirst) ? Character.toUpperCase(c) : Character.toLowerCase(c));
		}
		return label.toString();
	}

	/**
	 * The sections of the form in sequence order, each with its section widget (created from
	 * the library widget when missing).
	 */
	private List<WbdSection> sectionsWithWidgets(WbdGenerator generator, WbdWidget instance, WbdForm form) throws WbdException {
		List<WbdSection> sections = new ArrayList<WbdSection>();
		for (WbdSection section : form.getSections())
			sections.add(section);
		for (WbdSection section : sections) {
			WbdChildIndex index = new WbdChildIndex(section.getName());
			if (instance.findChildByIndex(index) == null) {
				WbdWidget original = generator.getProject().findWidget(generator, new WidgetId(SECTION_WIDGET));
				if (original == null)
					throw new WbdException("Unknown widget: " + SECTION_WIDGET);
				WbdWidget child = new WbdWidget(original);
				child.setParent(instance, index);
				child.setProperty("section", null, section.getName());
			}
		}
		return sections;
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		WbdForm form = getForm(generator, instance, ud);
		if (form == null) {
			rh.append("Form " + getId(instance) + " has no definition");
			return;
		}
		rh.append("<div class=\"wbdForm\">\n");
		for (WbdSection section : sectionsWithWidgets(generator, instance, form)) {
			rh.append("<div class=\"wbdFormSection\">\n");
			instance.findChildByIndex(new WbdChildIndex(section.getName())).renderForDesignerWithWrapper(generator, ud, rh);
			rh.append("</div>\n");
		}
		rh.append("</div>\n");
	}

	/**
	 * The preview takes the answers from request parameters named like the fields' HTML ids,
	 * and initially hides the sections whose rules do not hold for them.
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		WbdForm form = findTheFormDefinition(generator, ud, instance);
		List<WbdSection> sections = sectionsWithWidgets(generator, instance, form);
		for (WbdSection section : sections) {
			for (IFormField field : section.getFields()) {
				String answer = null;
				if (ud instanceof UimHelper)
					answer = ((UimHelper) ud).getRequestValue(htmlElementIdForField(instance, section.getName(), field.getName()));
				field.setAnswer(answer);
			}
		}
		String prefix = instance.getIdWithinRootWidget() + "_";
		rh.append("<form id=\"" + prefix + "formId\" onsubmit=\"return false;\">\n");
		for (WbdSection section : sections) {
			WbdFormRule rules = section.aggregatedRules();
			boolean visible = (rules == null || rules.getValue().equals("true"));
			rh.append("<div id=\"" + prefix + "section_" + section.getName() + "\" class=\"ttqSection\"" + (visible ? "" : " style=\"display:none\"") + ">\n");
			WbdWidget child = instance.findChildByIndex(new WbdChildIndex(section.getName()));
			child.getController().renderForPreview(generator, child, ud, rh);
			rh.append("</div>\n");
		}
		rh.append("</form>\n");
		rh.append(visibilityScript(prefix, sections, false));
	}

	/**
	 * The JSP shows the sections on the helper's current page, for the first record. Without a
	 * helper, the field values are the ones posted back by the form.
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		WbdForm form = findTheFormDefinition(generator, uh, instance);
		List<WbdSection> sections = sectionsWithWidgets(generator, instance, form);
		String helperName = getProductionHelperName(instance, uh);
		boolean needHelper = (helperName != null && !helperName.equals(""));
		String prefix = instance.getIdWithinRootWidget() + "_";

		rh.beforeProductionCode(generator, instance, null, needHelper);
		if (needHelper)
			rh.append("<%\nIFormProductionHelper formList = (IFormProductionHelper) helper;\nif (formList.nextRecord()) {\n%>\n");
		else
			rh.append("<%\nIFormProductionHelper formList = new IFormProductionHelper() {\n"
					+ "\tpublic boolean nextRecord() { return false; }\n"
					+ "\tpublic String getRecordKey() { return null; }\n"
					+ "\tpublic String getFieldValue(String fieldName) { return request.getParameter(fieldName); }\n"
					+ "\tpublic int getCurrentPage() { return 0; }\n"
					+ "\tpublic String getCurrentMode() { return null; }\n"
					+ "};\n{\n%>\n");
		rh.append("<form id=\"" + prefix + "formId\" method=\"post\">\n");
		for (WbdSection section : sections) {
			if (needHelper)
				rh.append("<% if (formList.getCurrentPage() == " + section.getPage() + ") { %>\n");
			rh.append("<div id=\"" + prefix + "section_" + section.getName() + "\" class=\"ttqSection\">\n");
			WbdWidget child = instance.findChildByIndex(new WbdChildIndex(section.getName()));
			child.getController().renderForJSP(generator, child, uh, rh);
			rh.append("</div>\n");
			if (needHelper)
				rh.append("<% } %>\n");
		}
		rh.append("</form>\n");
		rh.append(visibilityScript(prefix, sections, true));
		rh.append("<%\n}\n%>\n");
		rh.afterProductionCode(generator, instance);
	}

	/**
	 * A script that works out which sections are visible, in sequence order, from the rules'
	 * javascript, and shows or hides them whenever an answer changes (and at once if updateNow;
	 * the preview has already hidden the sections for the answers it was given).
	 */
	private String visibilityScript(String prefix, List<WbdSection> sections, boolean updateNow) {
		StringBuffer js = new StringBuffer();
		js.append("<script type=\"text/javascript\">\n(function() {\n");
		js.append("var p = \"" + prefix + "\", shown = {};\n");
		js.append("function ttqValue(s, f) {\n");
		js.append(" var e = document.getElementById(p + s + \"_\" + f), r = document.getElementsByName(p + s + \"_\" + f);\n");
		js.append(" if (e == null && r.length == 0) r = document.getElementsByName(f);\n");
		js.append(" if (e == null && r.length == 1 && r[0].type != \"radio\") e = r[0];\n");
		js.append(" if (e == null) { for (var i = 0; i < r.length; i++) if (r[i].checked) return r[i].value; return \"\"; }\n");
		js.append(" if (e.type == \"checkbox\" || e.type == \"radio\") return e.checked ? e.value : \"\";\n");
		js.append(" return e.value;\n}\n");
		js.append("function ttqSectionVisible(s) { return shown[s] === true; }\n");
		js.append("function ttqUpdate() {\n");
		for (WbdSection section : sections) {
			WbdFormRule rules = section.aggregatedRules();
			String name = section.getName().replace("\\", "\\\\").replace("\"", "\\\"");
			js.append(" shown[\"" + name + "\"] = " + (rules == null ? "true" : rules.javascript()) + ";\n");
		}
		js.append(" for (var s in shown) { var d = document.getElementById(p + \"section_\" + s); if (d) d.style.display = shown[s] ? \"\" : \"none\"; }\n}\n");
		js.append("var f = document.getElementById(p + \"formId\");\n");
		js.append("if (f) { f.addEventListener(\"change\", ttqUpdate); f.addEventListener(\"keyup\", ttqUpdate); }\n");
		js.append((updateNow ? "ttqUpdate();\n" : "") + "})();\n</script>\n");
		return js.toString();
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		codeInserterList.add(new PageImportCodeInserter(IFormProductionHelper.class.getName()));
		codeInserterList.add(new PageImportCodeInserter(IFormPojoProductionHelper.class.getName()));
		String helperName = getProductionHelperName(instance, ud);
		if (helperName != null && !helperName.equals(""))
			codeInserterList.add(WbdProductionHelper.codeInserter(instance, helperName, getProductionHelperParams(instance, ud)));
	}

	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException {
		instance.getProperties().writeProperties(pw, indent, null);
		GridWidget.writeCells(generator, instance, pw, indent);
	}

	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException {
		super.loadPropertiesFromXml(generator, widget, node);
		GridWidget.loadCells(generator, widget, node);
	}
}
