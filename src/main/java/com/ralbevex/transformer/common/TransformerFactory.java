/*
 * Creates DocumentTransformer instances by reflection. For an extension pair it asks a repository,
 * created lazily and shared by all callers, for the matching Transformer entry. It then loads the
 * class named in that entry's classname property and gives the instance a configuration holding
 * the caller's properties and the entry. Lookup failures are logged and reported as a null result
 * rather than thrown.
 */
package com.ralbevex.transformer.common;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.transformer.config.TransformerConfiguration;
import com.ralbevex.transformer.config.XmlTransformerFormatRepository;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A factory for getting Transformer objects.
 */

@Exported
public class TransformerFactory {

	private static final Log log = LogFactory
			.getLog("oracle.wcsites");

	/**
	 * Static, so the first call's XmlTransformerFormatRepository serves every later lookup.
	 */
	private static TransformerFormatRepository repository;

	/**
	 * Returns transformer
	 * 
	 * @param inputFileExtention
	 * @param outputFileExtention
	 * @return
	 */
	public static DocumentTransformer getTransformer(
			String inputFileExtention, String outputFileExtention) {
		// Passes null properties, so the resulting configuration carries no caller properties.
		return getTransformer(null, inputFileExtention, outputFileExtention);
	}

	/**
	 * 
	 * Returns the document transformer for the given property, input and output
	 * format
	 * @param csproperties
	 * @param inputFileExtention
	 * @param outputFileExtention
	 * @return
	 */
	public static DocumentTransformer getTransformer(
			Properties csproperties, String inputFileExtention,
			String outputFileExtention) {
		if (null == repository) {
			repository = new XmlTransformerFormatRepository();
		}
		DocumentTransformer doctransformer = null;
		try {
			// getValidTransformer signals that no entry matches by throwing
			// TransformerNotFoundException, which the catch below turns into a null result.
			final Transformer transformer = repository
					.getValidTransformer(inputFileExtention,
							outputFileExtention);
			// Both the property, matched ignoring case, and its value must be non-null before a
			// class is loaded.
			if (null != transformer.getProperty(Constants.CLASSNAME)) {
				if (null != transformer.getProperty(Constants.CLASSNAME)
						.getValue()) {
					doctransformer = get(transformer.getProperty(
							Constants.CLASSNAME).getValue());
				}
			}
			// Throwing here sends a missing classname and a failed class load down the same
			// logging path.
			if (null == doctransformer) {
				throw new TransformerNotFoundException(
						" No valid transformer is found ");
			}
			// create configuration and store the cs properties, and the
			// transformer values
			final Configuration config = new TransformerConfiguration(
					csproperties, transformer);
			// The configuration is set only after a successful load, so a non-null result always
			// carries one.
			doctransformer.setConfiguration(config);
		} catch (TransformerNotFoundException e) {
			log.info(" No valid transformer available for this type :"
					+ e.getMessage());
		}

		return doctransformer;
	}

	/**
	 * Returns transformer based on its config
	 * @param sClassName
	 * @param config
	 * @return
	 */
	public static DocumentTransformer getTransformer(String sClassName,
			Configuration config) {
		// Unlike the lookup above, this path does not consult the repository and logs nothing more
		// when loading fails.
		final DocumentTransformer ret = get(sClassName);

		if (null != ret) {
			ret.setConfiguration(config);
		}

		return ret;
	}

	/**
	 * Returns DocumentTransformer for the given classname
	 * @param sClassName
	 * @return
	 */
	private static DocumentTransformer get(String sClassName) {
		DocumentTransformer transformer = null;

		// A class name that fails Utilities.goodString yields null without any reflection.
		if (Utilities.goodString(sClassName)) {
			try {
				final Class aTransformer = Class.forName(sClassName);

				// Empty type and argument arrays select the public no-argument constructor, so
				// every transformer class must have one.
				final Class[] tArgsClass = new Class[0];
				final Object[] tArgs = new Object[0];

				final Constructor tArgsConstructor = aTransformer
						.getConstructor(tArgsClass);

				// A class that does not implement DocumentTransformer throws ClassCastException
				// here, which the last catch logs, leaving null.
				transformer = (DocumentTransformer) tArgsConstructor
						.newInstance(tArgs);

			} catch (final ClassNotFoundException e1) {
				log.error("*** Error loading class instance **" + e1.toString());
			} catch (final InvocationTargetException e2) {
				// Exceptions thrown inside the constructor arrive wrapped in
				// InvocationTargetException; this branch also prints the stack trace.
				e2.printStackTrace();
				log.error("*** Error loading class instance **" + e2.toString());
			} catch (final Exception e3) {

				log.error("*** Error loading class instance **" + e3.toString());

			}
		}

		return transformer;
	}
}
