/*
 * Saves every configuration value of one widget to an XML file at a fixed path, and loads such a
 * file back into a widget's configuration. backup makes the parent directory and builds a document
 * through createXMLDocument: a ccw root carrying the app's version name, with one option element
 * per ConfigurationKey holding the value as text. It then writes the document indented to
 * BACKUP_FILE. restore parses that file with the shared, hardened parser factory and puts each
 * option back through ConfigurationKey.getForKey and Configuration. Success or a missing file is
 * shown as a toast, and caught exceptions go to Utilities.handleException.
 */
package com.eldavio.widget.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.eldavio.widget.Utilities;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigurationBackupRestore {

	private static final String TAG_ROOT = "ccw";
	private static final String TAG_OPTION = "option";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_VERSION = "version";
	
	/**
	 * Holds the single shared object, created on the first getInstance call and never replaced.
	 */
	private static ConfigurationBackupRestore instance = null;
	private static final DocumentBuilderFactory DOCUMENT_FACTORY = DocumentBuilderFactory.newInstance();
	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
	/**
	 * Backup and restore share this one path, so a new backup replaces the previous one and
	 * restore reads whichever backup was written last.
	 */
	private static final File BACKUP_FILE = new File(Configuration.CCW_BACKUP_FILE);

	static {
		// The backup file may be written by others, so DTDs and entity expansion are refused
		try {
			DOCUMENT_FACTORY.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Runs even when the doctype feature above is unsupported, so every parser built by this
		// factory at least leaves entity references unexpanded.
		DOCUMENT_FACTORY.setExpandEntityReferences(false);
	}
	
	private Context context;
	
	private ConfigurationBackupRestore(Context context){
		this.context = context;
	}
	
	/**
	 * Keeps the context from the first call for toasts, configuration and package lookups;
	 * contexts passed on later calls are ignored.
	 */
	public static ConfigurationBackupRestore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigurationBackupRestore(context);
		}
		return instance;
	}

	public void backup(int widgetId) {
		// The boolean result of createDirectory is not used here.
		createDirectory(new File(Configuration.CCW_ROOT_DIRECTORY));
		try {
			Document doc = createXMLDocument(widgetId);
			Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Apache-specific output property that gives each nesting level two spaces of indent.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(BACKUP_FILE);
			transformer.transform(source, result);
			// Shown only after transform has written the file; any caught exception skips it and
			// goes to Utilities.handleException instead.
			Toast toast = Toast.makeText(context, "Backup finished!", Toast.LENGTH_SHORT);
			toast.show();
		} catch (ParserConfigurationException e) {
			Utilities.handleException(e, context);
		} catch (TransformerConfigurationException e) {
			Utilities.handleException(e, context);
		} catch (TransformerException e) {
			Utilities.handleException(e, context);
		} catch (PackageManager.NameNotFoundException e) {
			Utilities.handleException(e, context);
		}
	}

	public void restore(int widgetId) {
		if (!BACKUP_FILE.exists()) {
			Toast toast = Toast.makeText(context, "Backup file not found!", Toast.LENGTH_SHORT);
			toast.show();

		} else {
			try {
				DocumentBuilder docBuilder = DOCUMENT_FACTORY.newDocumentBuilder();
				Document doc = docBuilder.parse(BACKUP_FILE);
				// Collects option elements from anywhere in the document, in document order,
				// without checking the root name or its version attribute.
				NodeList optionElements = doc.getElementsByTagName(TAG_OPTION);
				for (int i = 0; i < optionElements.getLength(); ++i) {
					Element optionElement = (Element) optionElements.item(i);
					String optionName = optionElement.getAttribute(ATTRIBUTE_NAME);
					// Reverses the null encoding of createXMLDocument: text exactly equal to null
					// becomes a null value, so a real string value of null also restores as null,
					// while empty text stays an empty string.
					String optionValue = "null".equals(optionElement.getTextContent()) ? null : optionElement.getTextContent();
					// A name with no matching key gives null from getForKey, and that null is
					// passed on to put as it is.
					ConfigurationKey configKey = ConfigurationKey.getForKey(optionName);
					// Values go to the widgetId given here, which need not be the widget that was
					// backed up.
					Configuration.getInstance(context).put(configKey, optionValue, widgetId);
				}
				Toast toast = Toast.makeText(context, "Restore finished!", Toast.LENGTH_SHORT);
				toast.show();
			} catch (ParserConfigurationException e) {
				Utilities.handleException(e, context);
			} catch (SAXException e) {
				Utilities.handleException(e, context);
			} catch (IOException e) {
				Utilities.handleException(e, context);
			}
		}
	}

	/**
	 * Returns true only when it created the directory; it returns false if the directory already
	 * existed or mkdirs failed.
	 */
	private boolean createDirectory(File directoryFile) {
		boolean result = false;
		if (!directoryFile.exists()) {
			result = directoryFile.mkdirs();
		}
		return result;
	}

	private Document createXMLDocument(Integer widgetId) throws ParserConfigurationException, PackageManager.NameNotFoundException {
		DocumentBuilder docBuilder = DOCUMENT_FACTORY.newDocumentBuilder();
		Document document = docBuilder.newDocument();
		// Throws NameNotFoundException if the app's own package can't be found, and backup reports
		// that like its other failures.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		Element root = document.createElement(TAG_ROOT);
		root.setAttribute(ATTRIBUTE_VERSION, packageInfo.versionName);
		document.appendChild(root);
		// One option element per ConfigurationKey, in declaration order, named by its key string.
		for (ConfigurationKey configKey : ConfigurationKey.values()) {
			// String concatenation turns a null value into the text "null", which restore reads
			// back as null.
			String value = "" + Configuration.getInstance(context).get(configKey, widgetId);
			Element option = document.createElement(TAG_OPTION);
			option.setAttribute(ATTRIBUTE_NAME, configKey.getKey());
			option.appendChild(document.createTextNode(value));
			root.appendChild(option);
		}
		return document;
	}
}
