package norbelio.forms.questionnaire;

import com.dinaa.data.XData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.Rule_and;
import norbelio.forms.Rule_blank;
import norbelio.forms.Rule_different;
import norbelio.forms.Rule_eq;
import norbelio.forms.Rule_gt;
import norbelio.forms.Rule_gte;
import norbelio.forms.Rule_lt;
import norbelio.forms.Rule_lte;
import norbelio.forms.Rule_ne;
import norbelio.forms.Rule_not;
import norbelio.forms.Rule_or;
import norbelio.forms.Rule_otherwise;
import norbelio.forms.Rule_same;
import norbelio.forms.WbdFieldType;
import norbelio.forms.WbdFormException;
import norbelio.forms.WbdFormRule;
import norbelio.forms.WbdSection;
import norbelio.forms.widgets.FieldValueGetter_Default;
import norbelio.repository.RepositoryException;
import norbelio.repository.TProject;
import norbelio.repository.NorbeLio;

/**
 * Holds question types (type name to class name) and questions (question name to field). Both are
 * keyed by the definition filename without ".xml". Entries are never removed, and a later load
 * overwrites entries that have the same name.
 */
public class QuestionCache {
	
	private static final String DEFINITION_SUFFIX = ".xml";
	private static Logger logger = LoggerFactory.getLogger(QuestionCache.class);
	
	// Map question type names into classnames
	private Hashtable<String, String> questionTypes = new Hashtable<String, String>();
	
	/*
	 * Questions
	 */
	// Map question names into Question definitions
	private Hashtable<String, QuestionnaireField> questions = new Hashtable<String, QuestionnaireField>(); 
	
	
	/**
	 * Construct an empty cache.
	 * 
	 * @throws WbdFormException
	 */
	public QuestionCache() throws WbdFormException {
		this.init();
	}
	
	
	/**
	 * Initialisation, called on construction.
	 * @throws WbdFormException 
	 */
	public void init() throws WbdFormException {
	}


	/**
	 * Load the question types and questions.
	 * 
	 * @throws WbdFormException
	 */
	public void checkLoaded() throws WbdFormException {
		// Types must be loaded before questions, because each question looks up its type class in
		// questionTypes.
		try {
			TProject layer = NorbeLio.getCurrentWebapp().getTopLayer();
			
			// Load all the question types
			{
				String path = layer.configDirectory("questions/types", true);
				File dir = new File(path);
				for (File file : dir.listFiles()) {
					String filename = file.getName();

					// The name of the type is the same as the filename (w/o the suffix)
					if (file.isFile() && filename.endsWith(DEFINITION_SUFFIX)) {
						try {
							InputStream is = new FileInputStream(file); 
							XData def;
							try {
								def = new XData(is);
							} finally {
								is.close();
							}
							// For example, "rating.xml" gives the name "rating".
							String name = filename.substring(0, filename.length()-DEFINITION_SUFFIX.length());
							
							// Get the classname
							String className = def.getText("/*/class");
							
							// Remember it
							questionTypes.put(name, className);
							
						} catch(Exception e) {
							// A file that fails to read or parse is logged and skipped, and the
							// remaining files still load.
							logger.error("Error reading " + file.getAbsolutePath() + ": " + e.toString());
						}
					}
				}
			}

			// Load each of the live questions
			{
				String path = layer.configDirectory("questions/questions", true);
				File dir = new File(path);
				for (File file : dir.listFiles()) {
					String filename = file.getName();
		
					// The name of the question is the same as the filename (w/o the suffix)
					if (file.isFile() && filename.endsWith(DEFINITION_SUFFIX)) {
						try {
							InputStream is = new FileInputStream(file); 
							XData def;
							try {
								def = new XData(is);
							} finally {
								is.close();
							}
							String name = filename.substring(0, filename.length()-DEFINITION_SUFFIX.length());
							
							// Get the label and type of response required by the question
							String label = def.getText("/*/label");
							String type = def.getText("/*/type");
							WbdFieldType questionType = this.getQuestionType(type, def);
							// getQuestionType returns null when the class is not a WbdFieldType.
							// This throw is caught below, so the question is only logged and left
							// out of the cache.
							if (questionType == null) {
								throw new WbdFormException("Question '" + name + "' has unknown type '" + type + "'");
							}
							
							// Create a field so the rest of the code can do whatever it wants to the question
							// as if it were any other form field.
							IFieldValueGetter fieldValueGetter = new FieldValueGetter_Default();
							// Each question gets its own field type instance, initialised from
							// that question's XML rather than from the type file.
							QuestionnaireField question = new QuestionnaireField(
									name,
									questionType,
									label,
									fieldValueGetter);
							
							// Remember it
							questions.put(name, question);
							
						} catch(Exception e) {
							logger.error("Error reading " + file.getAbsolutePath() + ": " + e.toString());
						}
					}
				}
			}
		
		} catch (RepositoryException e) {
			// Only repository failures abort the whole load. Errors in individual files are logged
			// instead.
			throw new WbdFormException(e);
		}
	}
	
	/**
	 * Creates the class registered for the type name through its constructor taking an IFieldValueGetter
	 * (a FieldValueGetter_Default), sets its type name, then initialises it from the question definition.
	 * An unregistered type gives a null class name, and the resulting failure is wrapped in WbdFormException.
	 */
	public WbdFieldType getQuestionType(String type, XData def) throws WbdFormException {
		String className = questionTypes.get(type);

		WbdFieldType qt;
		try {
			Class<?> interceptorClass = Class.forName(className);
			Object plugin = interceptorClass.getConstructor(IFieldValueGetter.class).newInstance(new FieldValueGetter_Default());
			
			if (!(plugin instanceof WbdFieldType)) {
				logger.error("QuestionType class does not extend " + WbdFieldType.class.getName() + ": " + className);
				return null;
			}
			qt = (WbdFieldType) plugin;
		} catch (Exception e) {
			throw new WbdFormException(e);
		}
		qt.setType(type);
		qt.initialise(def);
		return qt;
	}
	
	public Iterable<QuestionnaireField> getQuestions() {
		// This is a live view of the cache, so it reflects any later load.
		return questions.values();
	}

	public QuestionnaireField getQuestion(String name) {
		// Returns null when no question has this name.
		return questions.get(name);
	}

	
	/**
	 * Maps a condition keyword to a rule. Surrounding whitespace is ignored, and both "" and
	 * "otherwise" give Rule_otherwise. Matching is case-sensitive, unknown keywords throw, and
	 * condition must not be null.
	 */
	public static WbdFormRule ruleFactory(
			String condition,
			WbdSection section,
			int sequence, WbdFormRule parent) throws WbdFormException {
		condition = condition.trim();
		if (condition.equals(""))
			return new Rule_otherwise(section, sequence, parent);
		if (condition.equals("eq"))
				return new Rule_eq(section, sequence, parent);
		if (condition.equals("ne"))
				return new Rule_ne(section, sequence, parent);
		if (condition.equals("gt"))
			return new Rule_gt(section, sequence, parent);
		if (condition.equals("gte"))
			return new Rule_gte(section, sequence, parent);
		if (condition.equals("lt"))
				return new Rule_lt(section, sequence, parent);
		if (condition.equals("lte"))
				return new Rule_lte(section, sequence, parent);
		if (condition.equals("same"))
				return new Rule_same(section, sequence, parent);
		if (condition.equals("different"))
				return new Rule_different(section, sequence, parent);
		if (condition.equals("blank"))
				return new Rule_blank(section, sequence, parent);
		if (condition.equals("and"))
				return new Rule_and(section, sequence, parent);
		if (condition.equals("or"))
				return new Rule_or(section, sequence, parent);
		if (condition.equals("not"))
				return new Rule_not(section, sequence, parent);
		if (condition.equals("otherwise"))
				return new Rule_otherwise(section, sequence, parent);
		throw new WbdFormException("Unknown condition for rule: '" + condition + "'");
	}
}
