/*
 * One output format of the transformer registry (/transformer-formats.xml): its name, MIME type,
 * lower-case file extension and the transformers that export to it. XStream fills the fields by
 * name (see XmlTransformerFormatRepository).
 */
package com.ralbevex.transformer.common;

import java.util.Collections;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class TransformerFormat {

	private String name;

	private String mimetype;

	private String extension;

	private List<Transformer> exportOptions;

	public String getName() {
		return name;
	}

	public String getMimetype() {
		return mimetype;
	}

	public String getExtension() {
		return extension;
	}

	public List<Transformer> getExportTranformers() {
		return (null == exportOptions) ? Collections.<Transformer> emptyList() : exportOptions;
	}
}
