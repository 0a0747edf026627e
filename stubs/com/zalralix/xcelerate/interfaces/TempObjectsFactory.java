/*
 * Stand-in for the host content server's temporary upload store (the host is not here): an upload
 * is a file in the TempObjects upload folder (a name already there gets the next free version,
 * name,0.ext, name,1.ext, ...) and a row of the table TempObjects naming that file in urlfile.
 */
package com.zalralix.xcelerate.interfaces;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.basic.interfaces.AssetException;

public class TempObjectsFactory {

	public static ITempObjects make(ICS ics) {
		return (id, variable, fileName) -> {
			Object value = ((LocalICS) ics).getVarValue(variable);
			if (value == null)
				return null;
			byte[] bytes = value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
			try {
				String docBase = AssetUtil.getDocBase(ics, "TempObjects", false, null);
				int dot = fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.');
				String name = fileName;
				for (int n = 0; Files.exists(Paths.get(docBase + name)); n++)
					name = fileName.substring(0, dot) + "," + n + fileName.substring(dot);
				Path file = Paths.get(docBase + name);
				Files.createDirectories(file.getParent());
				Files.write(file, bytes);
				String tempId = ics.genID(true);
				LocalICS.sql(ics, "INSERT INTO TempObjects (id, urlfile) VALUES (?, ?)", tempId, name);
				return ics.GetErrno() == 0 ? tempId : null;
			} catch (IOException | AssetAccessException e) {
				throw new AssetException("Cannot store the upload " + fileName + ": " + e);
			}
		};
	}
}
