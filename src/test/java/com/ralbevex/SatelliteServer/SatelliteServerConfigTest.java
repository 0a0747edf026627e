/*
 * Runs the satellite-server configuration tool silently on a copy of the shipped config folder.
 */
package com.ralbevex.SatelliteServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SatelliteServerConfigTest {

    @Test
    public void silentRunFillsEveryTokenFromTheBootstrapFile(@TempDir Path dir) throws Exception {
        // Works on a copy in a temporary folder, because the tool rewrites the files it configures
        // in place and the shipped resources must stay untouched.
        FileUtils.copyDirectory(new File("src/main/resources/satelliteserver/config"), dir.toFile());

        SatelliteServerConfig.main(new String[] { "-silent", dir.toString() });

        String json = Files.readString(dir.resolve("wcs_properties.json"));
        assertTrue(json.contains("\"http://localhost:7003/sites/ContentServer\""), json);
        assertTrue(json.contains("\"/ss/\"") && json.contains("\"satelliteserver.registered\": false"), json);
        assertTrue(Files.readString(dir.resolve("SSOConfig.xml")).contains("http://localhost:7003/cas"));
        // The security context must hold a quoted value of "ss" followed by exactly 13 digits.
        assertTrue(Files.readString(dir.resolve("SitesSecurityContext.xml")).matches("(?s).*\"ss\\d{13}\".*"));
        for (String name : new String[] { "SSOConfig.xml", "wcs_properties.json", "SitesSecurityContext.xml" }) {
            // No @name@ placeholder may be left in any of the three files; a leftover such as
            // "@host.name@" fails the check.
            assertFalse(Files.readString(dir.resolve(name)).matches("(?s).*@[\\w.]+@.*"), name);
        }
    }

    @Test
    public void portsOutsideTwoTo65534AreRefused() {
        assertTrue(SatelliteServerConfig.isInteger("2") && SatelliteServerConfig.isInteger("65534"));
        // The bounds 1 and 65535 sit just outside the accepted range, and non-digits, the empty
        // string and null are refused too; String.valueOf keeps the message printable for null.
        for (String port : new String[] { "1", "65535", "80a", "", null }) {
            assertFalse(SatelliteServerConfig.isInteger(port), String.valueOf(port));
        }
    }
}
