/*
 * Configures a Satellite Server install from the command line. It finds the config directory from
 * the arguments or by prompting, can collect host, port, context and credential settings into a
 * bootstrap properties file, and then writes the stored values into the template files in that
 * directory. Control runs from main through configure_wcs_satellite_server_properties_bootstrap,
 * which loads and saves the file through the shared props and layout fields. Then replaceTokens
 * reloads that same file and passes each value to fileReplaceVarAction, and replaceSecurityTokens
 * runs last. All state lives in static fields, so every later method relies on main having set
 * ssConfig and the bootstrap path first. In silent mode the prompts are skipped and the tokens are
 * filled from whatever the bootstrap file already holds.
 */
package com.ralbevex.SatelliteServer;

import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * Command line tool which collects the Satellite Server settings, stores them in
 * the bootstrap properties file and replaces the tokens of the configuration
 * files in the Satellite Server config directory.
 *
 */
public class SatelliteServerConfig {
    /**
     * Config directory as given by the user; main keeps a trailing separator on it, and the
     * configure step strips that separator again before it takes the parent directory.
     */
    protected static String ssResources = "";
    /**
     * Always set to the same value as ssResources in main, with a trailing separator, and used as
     * the base for every file path below.
     */
    protected static String ssConfig = "";
    protected static String wcs_satellite_server_properties_bootstrap = "";
    /**
     * Shared between the load in each method and store(), so store writes whatever was loaded or
     * set most recently.
     */
    protected static PropertiesConfiguration props;
    private static String satelliteServerJsonFile = "wcs_properties.json";
    private static String classID = "SatelliteServerConfig";
    /**
     * A single buffered reader on standard input serves every prompt, so lines typed ahead are
     * consumed in prompt order.
     */
    private static BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    private static final String SECURITY_CONTEXT_FILE = "SitesSecurityContext.xml";
    /**
     * One layout instance is reused for each load and for save. With commons-configuration, this
     * keeps the file's comments and key order when the properties are written back.
     */
    private static PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout();
    /**
     * Holds the path store() writes to; it is only assigned just before a load.
     */
    private static String propertyFile = "";

    /**
     * Main entry point of the satellite server configuration. Accepts the config
     * directory via -configPath or -silent; unless -silent is given the settings
     * are asked for interactively. Then replaces the tokens of the configuration
     * files in that directory.
     *
     * @param args
     */
    public static void main(String[] args) {
        try {
            // Both flags take the following argument as the directory, and a later flag overwrites
            // an earlier one. A flag given last, with no value, leaves the directory unchanged.
            for (int i = 0; i < args.length; i++) {
                if ("-configPath".equals(args[i])) {
                    ++i;
                    if (args.length > i) {
                        ssResources = ftUtil.osSafeSpec(args[i]);
                    }
                } else if ("-silent".equals(args[i])) {
                    ++i;
                    if (args.length > i) {
                        ssResources = ftUtil.osSafeSpec(args[i]);
                    }
                }
            }

            // With no path argument ssResources is still empty, so it becomes just the separator
            // and the existence check below decides whether to prompt.
            if (!ssResources.endsWith(File.separator)) {
                ssResources += File.separator;
            }
            ssConfig = ssResources;
            if (!ftUtil.fileExists(ssConfig)) {
                System.out.print("Please enter valid SatelliteServer config directory: ");
                // Loops until an existing directory is typed, normalising each entry the same way
                // as the argument path so that ssConfig always ends with a separator.
                do {
                    ssResources = br.readLine();
                    ssResources = ftUtil.osSafeSpec(ssResources);
                    if (!ssResources.endsWith(File.separator)) {
                        ssResources += File.separator;
                    }
                    ssConfig = ssResources;
                    if (ftUtil.fileExists(ssConfig)) {
                        System.out.println(
                                "\n" + "SatelliteServer config directory created at: " + ssResources);
                        break;
                    } else {
                        System.out.print("\n" + "SatelliteServer config directory does not exist at: " + ssResources
                                + "\nPlease enter valid SatelliteServer config directory again: ");
                    }
                } while (true);
            } else {
                System.out
                        .println("\n" + "SatelliteServer config directory will be configured at: " + ssResources);
            }

            // Must be derived before either the configure step or replaceTokens, since both load
            // this file.
            wcs_satellite_server_properties_bootstrap = ssConfig + "wcs_satelliteserver_properties_bootstrap.ini";

            List<String> inputList = Arrays.asList(args);
            // The presence of -silent is checked across the whole argument list, independent of
            // the parsing loop above, so silent runs go straight to token replacement using the
            // existing file contents.
            if (!inputList.contains("-silent")) {
                configure_wcs_satellite_server_properties_bootstrap();
            }

            // Runs after the configure step has saved the file, so the reload inside replaceTokens
            // sees the newly entered values. Answering n at the confirmation prompt ends the
            // process before this point.
            replaceTokens();
            replaceSecurityTokens();

            System.out.println(
                    "\n\nSatellite Server Configuration is successful. Please complete"
                            + " Web Application Deployment steps and Start application server.");

        } catch (Exception e) {
            // Any exception from the steps above ends the run here without the success message.
            System.err.println(e);
            System.exit(1);
        }
    }

    /**
     * Prompts for each setting in a fixed order, re-asking until the answer passes its check, and
     * puts each one into props. Nothing reaches disk until the final y confirmation calls store().
     * If readLine returns null at end of input, the following method call throws and the outer
     * catch ends the whole prompt sequence without saving.
     */
    private static void configure_wcs_satellite_server_properties_bootstrap() {
        String str = "", strProtocol = "";
        String isCluster = "no";
        String cashost = "", casport = "", casinternalhost = "", casinternalport = "";
        String siteshost = "", sitesport = "";
        String context = "";
        String sshost = "", ssport = "", sscontext = "";
        String ssUsername = "", ssPassword = "", adminUsername = "", adminPassword = "";

        try {
            props = new PropertiesConfiguration();
            propertyFile = wcs_satellite_server_properties_bootstrap;
            // Loading first means any keys the prompts do not touch keep their existing values
            // when the file is saved.
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(wcs_satellite_server_properties_bootstrap))) {
                layout.load(props, reader);
            }

            // Removes the trailing separator so getParent yields the directory above the config
            // directory, for example /u01/ss/config/ becomes /u01/ss/config with parent /u01/ss.
            if (ssResources.endsWith(File.separator))
                ssResources = ssResources.substring(0, ssResources.length() - 1);
            String parent = "";
            try {
                File f = new File(ssResources);
                parent = f.getAbsoluteFile().getParent();
            } catch (Exception ex) {
                parent = "";
            }
            // Both paths are stored with forward slashes so Windows paths read the same as Unix
            // ones in the properties file.
            props.setProperty("oracle.wcsites.satelliteserver.resources", replaceSlashes(parent));
            props.setProperty("oracle.wcsites.satelliteserver.resources.config", replaceSlashes(ssConfig));
            System.out.println();
            System.out.print("Enter protocol which is used for Sites/CAS installation http or https: ");
            while (true) {
                strProtocol = br.readLine();
                // Only http or https, in any letter case, is accepted; the text is stored exactly
                // as typed.
                if (strProtocol.equalsIgnoreCase("http") || strProtocol.equalsIgnoreCase("https")) {
                    break;
                } else {
                    System.out.print(
                            "Invalid Protocol. Enter protocol " + "which is used for Sites/CAS installation http or https: ");
                }
            }
            // One answer sets the protocol for Sites, CAS and Satellite Server alike.
            props.setProperty("oracle.wcsites.protocol", strProtocol);
            props.setProperty("oracle.wcsites.cas.protocol", strProtocol);
            props.setProperty("oracle.wcsites.satelliteserver.protocol", strProtocol);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites host name: ");
            while (true) {
                siteshost = br.readLine();
                if (null == siteshost || "".equalsIgnoreCase(siteshost)) {
                    System.out.print("Invalid hostname. " + "Enter Oracle WebCenter Sites host name: ");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.hostname", siteshost);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites port number:");
            while (true) {
                sitesport = br.readLine();
                // Port answers go through isInteger, so only whole numbers from 2 to 65534 pass.
                if (!isInteger(sitesport)) {
                    System.out.print("Invalid port. " + "Enter Oracle WebCenter Sites port number:");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.portnumber", sitesport);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites context root." + " Eg(/sites/) :");
            while (true) {
                context = br.readLine();
                if (null == context || "".equalsIgnoreCase(context)) {
                    System.out.print("Invalid context root. " + "Enter Oracle WebCenter Sites context root. Eg(/sites/) :");
                } else
                    break;
            }
            // Normalised to begin and end with a slash, which replaceTokens relies on when it
            // replaces the slash-wrapped context tokens.
            context = correctContextPath(context);
            props.setProperty("oracle.wcsites.contextpath", context);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites Administrator User "
                    + "(default is 'ContentServer'):");
            while (true) {
                adminUsername = br.readLine();
                if (null == adminUsername || "".equalsIgnoreCase(adminUsername)) {
                    System.out.print("Invalid username. Enter Oracle WebCenter Sites Administrator User "
                            + "(default is 'ContentServer'):");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.system.admin.user", adminUsername);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites Administrator User's Password "
                    + "(default is 'password'):");
            while (true) {
                // readPassword does not echo the input. System.console() is null when there is no
                // interactive console, and the resulting exception ends the prompt sequence
                // through the outer catch.
                adminPassword = new String(System.console().readPassword());
                if (null == adminPassword || "".equalsIgnoreCase(adminPassword)) {
                    System.out.print("Invalid password. Enter Oracle WebCenter Sites "
                            + "Administrator User's Password (default is 'password'):");
                } else
                    break;
            }
            // The password is put into props exactly as typed.
            props.setProperty("oracle.wcsites.system.admin.password", adminPassword);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites CAS hostname of the "
                    + "load balancer if you have one.:");
            while (true) {
                cashost = br.readLine();
                if (null == cashost || "".equalsIgnoreCase(cashost)) {
                    System.out.print("Invalid hostname. Enter Oracle WebCenter Sites CAS hostname "
                            + "of the load balancer if you have one.:");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.cas.hostname", cashost);
            System.out.println();
            System.out.print("Enter Oracle WebCenter Sites CAS port number "
                    + "of the load balancer if you have one.:");
            while (true) {
                casport = br.readLine();
                if (!isInteger(casport)) {
                    System.out.print("Invalid port. Enter Oracle WebCenter Sites CAS port number "
                            + "of the load balancer if you have one.:");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.cas.portnumber", casport);
            System.out.println();
            System.out.print("Enter CAS hostname which is internally accessible. : ");
            while (true) {
                casinternalhost = br.readLine();
                if (null == casinternalhost || "".equalsIgnoreCase(casinternalhost)) {
                    System.out.print("Invalid hostname. Enter CAS hostname which is internally accessible. : ");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.cas.internal.hostname", casinternalhost);
            System.out.println();
            System.out.print("Enter CAS port number which is internally accessible. : ");
            while (true) {
                casinternalport = br.readLine();
                if (!isInteger(casinternalport)) {
                    System.out.print("Invalid port. Enter CAS port number which is internally accessible. : ");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.cas.internal.portnumber", casinternalport);
            System.out.println();
            // isCluster is set to no above and never changes in this method, so the plain host and
            // port prompts are the ones shown.
            if (isCluster.equalsIgnoreCase("yes")) {
                System.out.print("Enter Satellite Server load balancer host name:");
            } else {
                System.out.print("Enter Satellite Server host name:");
            }
            while (true) {
                sshost = br.readLine();
                if (null == sshost || "".equalsIgnoreCase(sshost)) {
                    if (isCluster.equalsIgnoreCase("yes")) {
                        System.out.print("Invalid hostname. Enter Satellite Server load balancer host name:");
                    } else {
                        System.out.print("Invalid hostname. Enter Satellite Server host name:");
                    }
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.satelliteserver.hostname", sshost);
            System.out.println();
            if (isCluster.equalsIgnoreCase("yes")) {
                System.out.print("Enter Satellite Server load balancer port number:");
            } else {
                System.out.print("Enter Satellite Server port number:");
            }
            while (true) {
                ssport = br.readLine();
                if (!isInteger(ssport)) {
                    if (isCluster.equalsIgnoreCase("yes")) {
                        System.out.print("Invalid hostname. Enter Satellite Server load balancer port number:");
                    } else {
                        System.out.print("Invalid hostname. Enter Satellite Server port number:");
                    }
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.satelliteserver.portnumber", ssport);
            System.out.println();
            System.out.print("Enter Satellite Server context path for example /ss/ : ");
            while (true) {
                sscontext = br.readLine();
                if (null == sscontext || "".equalsIgnoreCase(sscontext)) {
                    System.out.print("Invalid context-path. Enter Satellite Server context path for example /ss/ . : ");
                } else
                    break;
            }
            // Same slash normalisation as the Sites context, for example ss becomes /ss/.
            sscontext = correctContextPath(sscontext);
            props.setProperty("oracle.wcsites.satelliteserver.contextpath", sscontext);
            System.out.println();
            System.out.print("Enter Satellite Server Username. : ");
            while (true) {
                ssUsername = br.readLine();
                if (null == ssUsername || "".equalsIgnoreCase(ssUsername)) {
                    System.out.print("Invalid contextpath. Enter Satellite Server Username. : ");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.satelliteserver.user", ssUsername);
            System.out.println();
            System.out.print("Enter Satellite Server Password. : ");
            while (true) {
                ssPassword = new String(System.console().readPassword());
                if (null == ssPassword || "".equalsIgnoreCase(ssPassword)) {
                    System.out.print("Invalid contextpath. Enter Satellite Server Password. : ");
                } else
                    break;
            }
            props.setProperty("oracle.wcsites.satelliteserver.password", ssPassword);
            System.out.println();
            System.out.print("Please verify the above details. "
                    + "Press y to continue configuration or Press n to exit configuration : ");
            while (true) {
                str = br.readLine();

                // Only y saves, through store(), which writes every property set above to
                // propertyFile.
                if (str.equalsIgnoreCase("y")) {
                    store();
                    System.out.print(
                            "\n\nSatellite Server Configuration properties have been stored at " + "wcs_satelliteserver_properties_bootstrap.ini");
                    break;
                } else if (str.equalsIgnoreCase("n")) {
                    System.out.println();
                    System.out.println("Exiting the configuration process.");
                    // Ends the JVM with status 0, so main never reaches the token replacement.
                    Runtime.getRuntime().exit(0);
                } else {
                    System.out.print("Invalid Charachter. "
                            + "Press y to continue configuration or Press n to exit configuration: ");
                }
            }
        } catch (Exception e) {
            System.err.println();
            throw new RuntimeException(e);
        }
    }

    /**
     * Reloads the bootstrap file into a new props object and writes each value into the matching
     * token of SSOConfig.xml and of the JSON properties file. Each call rewrites its file
     * completely. If a key is missing, getProperty returns null, so toString throws, the exception
     * is rethrown, the remaining replacements are skipped and main prints it and ends the run.
     */
    private static void replaceTokens() {
        try {
            // A fresh object is used so silent runs, which never ran the configure step, still
            // read the file from disk.
            props = new PropertiesConfiguration();
            propertyFile = wcs_satellite_server_properties_bootstrap;
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(wcs_satellite_server_properties_bootstrap))) {
                layout.load(props, reader);
            }
            fileReplaceVarAction(ssConfig + File.separator + "SSOConfig.xml", "@protocol@",
                    props.getProperty("oracle.wcsites.protocol").toString());
            fileReplaceVarAction(ssConfig + File.separator + "SSOConfig.xml", "@cas_host@",
                    props.getProperty("oracle.wcsites.cas.hostname").toString());
            fileReplaceVarAction(ssConfig + File.separator + "SSOConfig.xml", "@cas_port@",
                    props.getProperty("oracle.wcsites.cas.portnumber").toString());
            fileReplaceVarAction(ssConfig + File.separator + "SSOConfig.xml", "@cas_internal_host@",
                    props.getProperty("oracle.wcsites.cas.internal.hostname").toString());
            fileReplaceVarAction(ssConfig + File.separator + "SSOConfig.xml", "@cas_internal_port@",
                    props.getProperty("oracle.wcsites.cas.internal.portnumber").toString());
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "@wcsites.home@",
                    props.getProperty("oracle.wcsites.satelliteserver.resources").toString());
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "@wcsites.app.protocol@",
                    props.getProperty("oracle.wcsites.protocol").toString());
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "@wcsites.app.host@",
                    props.getProperty("oracle.wcsites.hostname").toString());
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "@wcsites.app.port@",
                    props.getProperty("oracle.wcsites.portnumber").toString());
            // The token here includes its surrounding slashes because the stored context already
            // begins and ends with one. For example, a template line
            // /@wcsites.app.contextroot@/ContentServer with context /sites/ becomes
            // /sites/ContentServer, with no doubled slash.
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "/@wcsites.app.contextroot@/",
                    props.getProperty("oracle.wcsites.contextpath").toString());
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "/@satelliteserver.app.contextroot@/",
                    props.getProperty("oracle.wcsites.satelliteserver.contextpath").toString());
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile, "@wcsites.satelliteserver.username@",
                    props.getProperty("oracle.wcsites.satelliteserver.user").toString());
            // Always writes the literal false, whatever the bootstrap file contains.
            fileReplaceVarAction(ssConfig + File.separator + satelliteServerJsonFile,
                    "@oracle.wcsites.satelliteserver.registered@", "false");

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stamps the security context file with the current time in milliseconds since the epoch, so
     * each run writes a new value into that file.
     */
    private static void replaceSecurityTokens() {
        String securityFile = ssConfig + File.separator + SECURITY_CONTEXT_FILE;
        fileReplaceVarAction(securityFile, "@security.timestamp@", String.valueOf(new Date().getTime()));
    }

    /**
     * Adds a leading and a trailing slash only where they are missing, so sites, /sites and
     * /sites/ all give /sites/. The caller must pass a non-null string; the prompts guarantee it
     * is non-empty.
     */
    private static String correctContextPath(String context) {
        if (!context.startsWith("/")) {
            context = "/" + context;
        }

        if (!context.endsWith("/")) {
            context = context + "/";
        }
        return context;
    }

    protected static String replaceSlashes(String s) {
        // quoteReplacement turns the single backslash into an escaped pair, which as a regex
        // matches one literal backslash. Every backslash becomes a forward slash, so C:\ss\config
        // gives C:/ss/config.
        return s.replaceAll(Matcher.quoteReplacement("\\"), "/");
    }

    /**
     * It will check if the given string is proper port number or not.
     *
     * @param s Port number of the application
     * @return boolean value true or false
     */
    public static boolean isInteger(String s) {
        // Accepts only values strictly between 1 and 65535, that is 2 through 65534: 8080 passes,
        // 1 and 65535 fail. Null, empty and non-numeric text all raise NumberFormatException and
        // return false.
        try {
            int parseInt = Integer.parseInt(s);
            if (parseInt > 1 && parseInt < 65535)
                return true;
            else
                return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The method does the actual work of replacing tokens in the given files
     * with values.
     *
     * @param sFile - File name that needs to be token replaced.
     * @param sVar  - The variable name to be replaced.
     * @param sValue - The value of the token to replace.
     */
    public static void fileReplaceVarAction(String sFile, String sVar, String sValue) {
        String fisString = "";
        String replacedString = "";
        FileOutputStream fos = null;
        // The path is normalised before the existence check, so mixed separators in the joined
        // path are handled the same way as user input.
        sFile = ftUtil.osSafeSpec(sFile);
        if (ftUtil.fileExists(sFile)) {
            // Reads the whole file into memory, replaces every occurrence of the token, and
            // overwrites the file in place. A token that does not appear leaves the content
            // unchanged, but the file is still rewritten.
            fisString = Utilities.readFile(sFile);
            replacedString = Utilities.replaceAll(fisString, sVar, sValue);
            try {
                fos = new FileOutputStream(sFile);
                // getBytes uses the platform default charset, so the rewritten file takes that
                // encoding.
                fos.write(replacedString.getBytes());
                fos.close();
            } catch (IOException io) {
                System.err.println("fileReplaceVarAction: Error replacing variables in the file " + sFile);
                System.err.println("fileReplaceVarAction: IOException: " + io);
            }
        } else
            System.err.println("fileReplaceVarAction: File Not Found: " + sFile);
    }

    /**
     * Checks, ignoring letter case, whether the value starts with one of the three brace-wrapped
     * algorithm prefixes.
     */
    private static boolean isEncrypted(String value) {
        return (value.toLowerCase().startsWith("{aes}") || value.toLowerCase().startsWith("{rsa}")
                || value.toLowerCase().startsWith("{des}"));
    }

    private static String getEncryptedPassword(String password) {
        // Delegates entirely to Utilities.encryptString and returns its result.
        password = Utilities.encryptString(password);
        return password;
    }

    /**
     * Precondition: a load must have set props and propertyFile, because save writes that object
     * to that path. A configuration error is printed, while an IOException propagates to the
     * caller.
     */
    protected static void store() throws IOException {
        try {
            try (FileWriter writer = new FileWriter(propertyFile)) {
                layout.save(props, writer);
            }
        } catch (ConfigurationException e) {
            System.out.println(classID + " store(): Exception caught " + e);
        }
    }
}
