/*
 * Collects the preference values of several plugins into one XML file and reads them back into
 * instance-scope preference stores. On export, each call to savePreferencesDataToFile appends one
 * PropertySet to an in-memory Preferences tree. close() then marshals the whole tree to the file
 * with JAXB, and nothing is written before that. On import, loadPreferencesDataFromFile parses the
 * file on first use, keeps the tree for later calls, and copies the matching plugin's entries into
 * that plugin's store. One instance is tied to one file and shares the tree across calls.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.api.IPreferenceStorageHelper;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.stream.XMLInputFactory;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class PreferenceStorageHelper implements IPreferenceStorageHelper {

	/**
	 * Root element; each PropertySet child holds the entries of one plugin.
	 */
	@XmlRootElement(name="Preferences")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class Preferences {
		@XmlElement(name="PropertySet")
		public List<PropertySet> properties = new ArrayList<PropertySet>();
	}
	
	/**
	 * The id is the plugin id that import matches on; the entries keep the order of the keys
	 * passed at save time.
	 */
	@XmlRootElement(name="PropertySet")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class PropertySet {
		@XmlAttribute
		public String id;
		@XmlElement(name="Entry")
		public List<MapEntry> entry = new ArrayList<MapEntry>();
	}
	 
	/**
	 * The key is written as an attribute and the value as element text; JAXB needs the no-argument
	 * constructor to unmarshal.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType
	static class MapEntry {
		@XmlAttribute
		public String  key;
		@XmlValue
		public String  value;
		public MapEntry(){}
		public MapEntry(String k, String v){
			this.key = k;
			this.value = v;
		}
	}


	private File file;

	Preferences preferences;
	/**
	 * Only savePreferencesDataToFile sets this, so a helper used just for import never rewrites
	 * the file on close().
	 */
	private boolean needWrite;

	public PreferenceStorageHelper(File file) {
		this.file = file;
	}

	public IPreferenceStore getPreferenceStore(String pluginId) {
		// Each call builds a new store over the instance scope node of the given plugin.
		return new ScopedPreferenceStore(new InstanceScope(), pluginId);
	}

	/**
	 * Keys absent from the store still get an entry, holding getString's default. Saving the same
	 * plugin twice adds two PropertySets, and import uses only the first.
	 */
	public void savePreferencesDataToFile(String pluginId, Collection<String> keys) {
		IPreferenceStore store = getPreferenceStore(pluginId);
		Map<String, String> values = getPreferenceValues(store, keys);
		PropertySet set = new PropertySet();
		set.id = pluginId;
		for (String k : keys) {
			set.entry.add(new MapEntry(k,values.get(k)));
		}

		// kept in memory until close() writes the file
		if (preferences == null) {
			preferences = new Preferences();
		}
		preferences.properties.add(set);
		needWrite = true;

	}

	public Map<String, String> loadPreferencesDataFromFile(String pluginId)
			throws FileNotFoundException, Exception {
		IPreferenceStore store = getPreferenceStore(pluginId);

		Map<String, String> pref = new HashMap<String, String>();
		if (preferences == null) {
			// The file is parsed only once per helper; a missing file throws FileNotFoundException
			// from the FileReader before any parsing.
			preferences = (Preferences) readObject(Preferences.class, new FileReader(file));
		}

		for (PropertySet s : preferences.properties) {
			// The first PropertySet whose id matches wins; a plugin not found in the file leaves
			// the map empty and the store untouched.
			if (s.id.equals(pluginId)) {
				for (MapEntry e : s.entry) {
					pref.put(e.key, e.value);
				}
				break;
			}
		}
		// set into workspace
		Set<String> keys = pref.keySet();
		for (String key : keys) {
			// putValue sets the value without sending a property change event.
			store.putValue(key, pref.get(key));
		}

		return null;
	}
	
	
	
	@Override
	public void close() {
		// Write errors are logged, not thrown, so close() never reports failure to the caller.
		if(needWrite){
			try {
				writeObject(preferences,new FileWriter(this.file));
			} catch (Exception e) {
				HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
			}
		}
	}

	public Map<String, String> getPreferenceValues(IPreferenceStore store, Collection<String> keys) {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			map.put(key, store.getString(key));
		}
		return map;
	}
	
	/**
	 * Closes the writer after marshalling, also when it fails, so the caller gives up ownership of it.
	 */
	public static void writeObject(Object o, Writer writer) throws Exception {
		try {
			JAXBContext context = JAXBContext.newInstance(o.getClass());
			Marshaller marshaller = context.createMarshaller();
			// Produces indented XML.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(o, writer);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * Throws on any parse or JAXB failure. The reader is always closed.
	 */
	public static Object readObject(Class c, Reader reader) throws Exception {
		Object obj = null;
		try {
			JAXBContext context = JAXBContext.newInstance(c);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// no DTDs or external entities in imported files
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// Unmarshalling through a StAX reader is what lets the factory settings above take
			// effect.
			obj = unmarshaller.unmarshal(inputFactory.createXMLStreamReader(reader));
		} finally {
			reader.close();
		}
		return obj;
	}

}
