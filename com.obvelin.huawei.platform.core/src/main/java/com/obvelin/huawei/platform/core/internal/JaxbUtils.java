/*
 * Reads an object from a reader with JAXB, checked against an XML Schema file. Both parse failures
 * and schema violations become exceptions whose messages name the file.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.core.Messages;

import java.io.File;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.validation.SchemaFactory;

import org.eclipse.osgi.util.NLS;

public class JaxbUtils {

	/**
	 * Unmarshals the reader validated against the schema. Throws when unmarshalling fails or the
	 * collector holds events; the reader is always closed.
	 */
	public static Object readObject(Class<?> c, Reader reader, File schemaFile, ValidationEventCollector collector,
			String fileName) throws Exception {
		Object obj = null;
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(c).createUnmarshaller();
			unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaFile));
			// ValidationEventCollector records each event and lets unmarshalling go on past
			// non-fatal ones, so a schema error alone does not throw inside the try.
			unmarshaller.setEventHandler(collector);
			// no DTDs or external entities in imported files
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// The two settings above take effect only because the unmarshaller reads from a StAX
			// reader built by this factory, not from the Reader itself.
			obj = unmarshaller.unmarshal(inputFactory.createXMLStreamReader(reader));
		} catch (Exception e) {
			// When events were collected, the exception is dropped here so that the validation
			// message below, which carries a line number, is the one reported.
			if (!collector.hasEvents()) {
				throw new Exception(NLS.bind(Messages.JaxbUtils_0, fileName, e.getMessage()), e);
			}
		} finally {
			reader.close();
		}
		if (collector.hasEvents()) {
			// Only the first event is reported; e.g. a chip element without its name attribute
			// yields the file name, the validator's text and that element's line.
			ValidationEvent event = collector.getEvents()[0];
			throw new Exception(NLS.bind(Messages.JaxbUtils_1,
					new Object[] { fileName, event.getMessage(), event.getLocator().getLineNumber() }));
		}
		return obj;
	}
}
