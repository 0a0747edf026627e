/*
 * Stores credentials as secret-key entries in a JCEKS key store file found through the context
 * class loader. Each public read, write, delete and import first calls initializeJCEKS. On the
 * first call it picks the store path and provider name from the JVM version, gets the store
 * password from setKeyStorePassword or from a DefaultCredentialStore wallet entry, and loads the
 * store; later calls reuse the loaded KeyStore. The four names built from SecurityMetaInfo hold
 * raw secret keys, and any other name holds "username::password" bytes. Writes and deletes rewrite
 * the whole file, so setSecurityMetaInfo must run before any credential call, because it builds
 * credentialKeys.
 */
package com.ralbevex.security.common;

import com.ralbevex.security.util.ExportFromJCEKS;
import com.ralbevex.security.util.ImportToJCEKS;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import oracle.fatwire.security.common.SecurityMetaInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Implements credential storage using java cryptography extension key store
 */
public class JCEKSCredentialStore implements CredentialStorage {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.security.context");

    private String keyStoreFile;  // default key store file

    private String IBMStoreFile; // key store file when running with IBM Java security
    private String keyStoreJar; //default key store jar file
    private String IBMStoreJar; // key store jar file for IBM Java security
    /**
     * Filesystem path resolved by initializeJCEKS; loadKeyStore reads it and importKeys writes
     * into it.
     */
    private String currentStoreJar; // current key store jar file in use

    private String  mapName   = "sites";  // name of the map, using it for cwallet.sso
    /**
     * Used both to open the store and as the protection password of every entry.
     */
    private char[] ksPassword = null;   // the password to the keystore

    /**
     * Stays null until a load succeeds; a non-null value is what makes initializeJCEKS skip all
     * later setup.
     */
    private KeyStore keyStore = null;

    private SecurityMetaInfo securityMetaInfo;
    /**
     * Only names in this list are treated as raw keys in getCredential and setCredential; all
     * other names are read and written as username/password pairs.
     */
    private List<String> credentialKeys;

    @Override
    public String getMapName() {
        return mapName;
    }

    @Override
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    public String getIBMStoreFile() {
        return IBMStoreFile;
    }

    public void setIBMStoreFile(String IBMStoreFile) {
		this.IBMStoreFile = IBMStoreFile;
	}
    public String getKeyStoreJar() {
		return keyStoreJar;
	}

	public void setKeyStoreJar(String keyStoreJar) {
		this.keyStoreJar = keyStoreJar;
	}

	public void setIBMStoreJar(String iBMStoreJar) {
		IBMStoreJar = iBMStoreJar;
	}

	public String getIBMStoreJar() {
		return IBMStoreJar;
	}

	public String getKeyStorePassword() {
        return null;
    }

    public void setKeyStorePassword(String keyStorePassword) {

        // Setting this before the first credential call skips the wallet lookup in
        // initializeJCEKS; a null argument throws NullPointerException.
        ksPassword = keyStorePassword.toCharArray();
    }

    public SecurityMetaInfo getSecurityMetaInfo()
    {
        return securityMetaInfo;
    }

    public void setSecurityMetaInfo(SecurityMetaInfo securityMetaInfo)
    {
        this.securityMetaInfo = securityMetaInfo;
        // Key names are built only on the first call, so passing a different SecurityMetaInfo
        // later keeps the earlier names.
        if(null == credentialKeys)
        {
            generateCredentialKeys();
        }
    }

    private void generateCredentialKeys()
    {
        credentialKeys = Arrays.asList(getMasterKeyName(), getTokensKeyName(), getGeneralKeyName(), getPasswordKeyName());
    }


    private String getMasterKeyName()
    {
        return getSecurityMetaInfo().getUniqueKey("masterkey");
    }

    private String getTokensKeyName()
    {
        return getSecurityMetaInfo().getUniqueKey("tokenskey");

    }

    private String getGeneralKeyName()
    {
        return getSecurityMetaInfo().getUniqueKey("generalkey");
    }

    private String getPasswordKeyName()
    {
        return getSecurityMetaInfo().getUniqueKey("passwordkey");
    }


    /**
     * Load key store. In case if key store password is not defined previously, try to get it from map
     * @throws CredentialStoreException
     */
    private void initializeJCEKS() throws CredentialStoreException {

        // Both the path and the password are fixed by the first successful call; later changes to
        // the jar fields or password do not reload the store.
        if (keyStore != null) {
            return;  // keystore is already loaded
        }

        // The resource must exist on the context class loader's path, and its URL file part is
        // used as a plain file path.
        currentStoreJar = Thread.currentThread().getContextClassLoader().
        		getResource(keyStoreJar).getFile();
        String theProvider = "SUNJCE";
        String javaVersion = System.getProperty("java.fullversion","justjava");
        // The IBM path and provider are chosen when "IBM" appears after the first character of
        // java.fullversion; the "justjava" default never matches.
        if (javaVersion.indexOf("IBM") > 0){
        	theProvider = "IBMJCE";
        	currentStoreJar = Thread.currentThread().getContextClassLoader().
            		getResource(IBMStoreJar).getFile();
        }

        if (ksPassword == null) {
            // read the keystore password from key wallet
            try {
                DefaultCredentialStore walletStore = new DefaultCredentialStore();
                Map<String, Object> values = new HashMap<String, Object>();
                // The wallet entry name includes the provider, for example "JCEKSstore.SUNJCE",
                // and its "password" value must be a char[] because of the cast below.
                values = walletStore.getCredential(this.mapName, "JCEKSstore." + theProvider);
                if (values == null || !values.containsKey("password")) {
                   throw new CredentialStoreException("key store password is not found in cwallet.sso");
                }
                // keystore password is found, continue
                ksPassword = (char[]) values.get("password");
            }
            catch (CredentialStoreException csex) {
                // The wallet failure is wrapped again, so callers see one message for both a
                // missing entry and a failed lookup.
                throw new CredentialStoreException ("key store password is not supplied, error: " + csex);
            }
        }

        // load the keystore
        loadKeyStore();
    }

    private void loadKeyStore() throws CredentialStoreException {
        InputStream openFile = null;
        try {

            // The new store is assigned to keyStore only after load succeeds, so a failed load
            // leaves keyStore null and the next call retries from the start; importKeys also
            // relies on this to replace the in-memory store.
            KeyStore loaded = KeyStore.getInstance("JCEKS");
            if (currentStoreJar != null) {
                openFile = new FileInputStream(currentStoreJar);
            } else {
                throw new RuntimeException("Location of keystore is not specified.");
            }
            if (openFile != null) {
                loaded.load(openFile, ksPassword);
                keyStore = loaded;
            }
            else
            {
               throw new CredentialStoreException("file not found: " + currentStoreJar);
            }
        }
        catch (KeyStoreException kse){
           logger.trace(kse);
           throw new CredentialStoreException(kse);
        }
        catch(FileNotFoundException fnfe){
           logger.trace(fnfe);
           throw new CredentialStoreException("file not found " +fnfe);
        }
        catch(CertificateException cex){
           logger.trace(cex);
           throw new CredentialStoreException("bad certificate" +cex);
        }
        catch(java.security.NoSuchAlgorithmException noalg) {
           logger.trace(noalg);
           throw new CredentialStoreException("unknown algorithm " +noalg);
        }
        catch(IOException ioe) {
           logger.trace(ioe);
           throw new CredentialStoreException("I/O error " +ioe);
        } finally {
			// The stream is closed on every path, and a failure to close is ignored so it cannot
			// hide the original exception.
			if (openFile != null) {
				try {
					openFile.close();
				} catch (IOException e) {
				}
			}
		}
    }

    /**
     *
     * @param key credential key
     *
     */
    @Override
    public Map<String, Object> getCredential(String key) throws  CredentialStoreException {

        initializeJCEKS();
        Key theKey = null;

        HashMap<String, Object> results = new HashMap<String, Object>();
        try{
            // The store's own keys come back as the Key object under "credential"; "expirytime" is
            // simply the current time, not a stored value.
            if (credentialKeys.contains(key)) {
                theKey = keyStore.getKey(key, ksPassword);
                results.put("credential", theKey);
                results.put("description", "JCEKS Java Key");
                results.put("expirytime", Calendar.getInstance());
                return results;
            }
            // Every other name is read as a username/password pair from the entry's encoded bytes.
            theKey = keyStore.getKey(key, ksPassword);
            if (null != theKey)
            {
            	byte[] keyBytes = theKey.getEncoded();
            	String userNameAndPassword = new String(keyBytes, "UTF-8");
                results.put("username", userNameAndPassword.split("::", 2)[0]);
                // The split limit of 2 keeps later separators in the password: "admin::p::w" gives
                // username "admin" and password "p::w"; bytes with no "::" fail at index 1 and
                // reach the catch below.
                results.put("password", userNameAndPassword.split("::", 2)[1].toCharArray());
                results.put("description", "JCEKS Java Key");
                results.put("expirytime", Calendar.getInstance());
                userNameAndPassword.replace(userNameAndPassword, "null");
            }
            else
            {
               // A missing entry yields null rather than an exception.
               return null;
            }

        }
        catch(Exception ex)
        {
            // Every failure, including a wrong value type or a bad password, is wrapped as
            // CredentialStoreException.
            throw new CredentialStoreException(ex);
        }
        return results;
    }

    @Override
    public Map<String, Object> getCredential(String map, String key)
                throws CredentialStoreException {

        // map is ignored in JCEKS key store
        return getCredential(key);
    }



    /**
     *
     * @param key
     * @param value  {credential: SecretKey} for the store's own keys,
     *               otherwise {username: String, password: char[]}
     *
     *
     */
    @Override
    public void setCredential(String key, Map<String, Object> value) throws CredentialStoreException {
        initializeJCEKS();
        SecurityCrypto securityCrypto =  new JavaSecurityCrypto();
        if (credentialKeys.contains(key))
        {

            try
            {

                // For the store's own names, the value's "credential" must be a SecretKey, or the
                // cast fails and is wrapped below.
                KeyStore.SecretKeyEntry entry =  new KeyStore.SecretKeyEntry((SecretKey)value.get("credential"));
                keyStore.setEntry(key, entry, new KeyStore.PasswordProtection(ksPassword));
            }
            catch(Exception e)
            {
                throw new CredentialStoreException(e);
            }
        }
        else
        {
            try
            {
            	// Username "admin" and password "pw" become the UTF-8 bytes of "admin::pw"; a null
            	// username becomes the text "null".
            	byte[] keyBytes = (String.valueOf(value.get("username"))+ "::"+String.valueOf((char[])value.get("password"))).getBytes(StandardCharsets.UTF_8);
                // No encryption happens here; the bytes are only labelled as an AES key so that
                // JCEKS can hold them, and getEncoded returns them to getCredential.
                SecurityKeys secretKey = securityCrypto.generateSecretKey("AES", keyBytes);
                KeyStore.SecretKeyEntry entry =  new KeyStore.SecretKeyEntry((SecretKey)secretKey.getPrivateKey());
                keyStore.setEntry(key, entry, new KeyStore.PasswordProtection(ksPassword));
            }
            catch(Exception e)
            {
                throw new CredentialStoreException(e);
            }
        }

        // The entry is already changed in memory, so a failed save leaves memory and file out of
        // step and surfaces as RuntimeException.
        saveToFile();
    }

    @Override
    public void setCredential(String map, String key, Map<String, Object> value) throws CredentialStoreException {

        setCredential(key, value);
    }

    @Override
    public void deleteCredential(String key) throws CredentialStoreException {
        initializeJCEKS();
        try
        {
            // The removal is written to the file right away, as setCredential does.
            keyStore.deleteEntry(key);
        }
        catch(KeyStoreException e)
        {
            throw new CredentialStoreException(e);
        }
        saveToFile();
    }

    @Override
    public void deleteCredential(String map, String key) throws CredentialStoreException {
        deleteCredential(key);
    }

    @Override
    public boolean isMapNameStored() throws CredentialStoreException {

        // JCEKS store always map name
        return true;
    }

    /**
     * Checks if the "map/wallet" exists. Not implemented for the JCEKS store, always throws
     * @param mapName
     * @return
     * @throws CredentialStoreException
     */
    @Override
    public boolean isMapNameStored(String mapName)
            throws CredentialStoreException {
       throw new CredentialStoreException("getKeys is not implemented");
    }

    /**
     * Returns key list.
     *
     * @return ArrayList
     * @throws CredentialStoreException
     */
    @Override
    public ArrayList<String> getKeys()
            throws CredentialStoreException {

        throw new CredentialStoreException("getKeys is not implemented");
    }

    /**
     * Returns key list.
     * @param mapName
     *
     * @return ArrayList
     * @throws CredentialStoreException
     */
    @Override
    public ArrayList<String> getKeys(String mapName) throws CredentialStoreException {

        throw new CredentialStoreException("getKeys is not implemented");
    }



    @Override
    public void importKeys(String exportKeysFilePath
                ) throws CredentialStoreException {
        // import into the key store file, then reload it
        initializeJCEKS();
        // The import writes straight into the store file with the same password, and the reload
        // afterwards makes the imported entries visible in memory.
        ImportToJCEKS importToJCEKS = new ImportToJCEKS();
        try{
           importToJCEKS.importToJCEKS(currentStoreJar, ksPassword,
                   exportKeysFilePath);
           loadKeyStore();
        }
        catch(Exception e){
           throw new CredentialStoreException(e);
        }
    }

    @Override
    public void importKeys(String exportKeysFilePath,
                boolean replace) throws CredentialStoreException {

        // the replace flag is ignored
        importKeys(exportKeysFilePath);
    }

    @Override
    public void exportKeys(String exportKeysFilePath) throws CredentialStoreException {
        // This store is not loaded first; only the target path is handed to ExportFromJCEKS.
        String[] args = new String[1];
        args[0] = exportKeysFilePath;
        try{
            ExportFromJCEKS.main(args);
        }
        catch(Exception e){
          throw new CredentialStoreException(e);
        }
    }


    /*
     * Returns output stream for key store file
     */
    private OutputStream getOutputStream() {
        // A null here makes saveToFile skip writing, so changes stay in memory only.
        if (null == keyStoreJar) {
            logger.debug("Key store file is not defined. Key store changes are not stored to file");
            return null;
        }

        // The path is worked out again with the same JVM test as initializeJCEKS, so writes go to
        // the file that was loaded.
        String theKeyStoreJar = Thread.currentThread().getContextClassLoader().
        		getResource(keyStoreJar).getFile();
        String javaVersion = System.getProperty("java.fullversion","justjava");
        if (javaVersion.indexOf("IBM") > 0){
        	theKeyStoreJar = Thread.currentThread().getContextClassLoader().
            		getResource(IBMStoreJar).getFile();
        }
        if (theKeyStoreJar != null) {
	         try {
	        	 // FileOutputStream truncates the existing file, and store then writes the whole
	        	 // key store again.
	        	 return new FileOutputStream(theKeyStoreJar);
	          } catch (FileNotFoundException e) {
	        	  throw new RuntimeException("File location of key store is not specified.");
	          }
        }
        else {
        	 throw new RuntimeException("File location of key store is not specified.");
        }

    }

    /*
     * Store keys to key store file
     */
    private void saveToFile(){
		// A null resource is allowed in try-with-resources and is simply not closed.
		try (OutputStream fos = getOutputStream()) {
			if (null != fos) {
				keyStore.store(fos, ksPassword);
			}
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			// Checked store failures become unchecked, so callers of setCredential and
			// deleteCredential do not get a CredentialStoreException for a failed save.
			throw new RuntimeException("Failed to store key store", e);
		}
	}

}
