/*
 * Wraps ICS tag calls in typed static methods. Each method builds an FTValList of named tag
 * attributes, runs the tag (or, in one case, an element) through the given ICS instance, then
 * passes that instance to an errno check that turns an error code into a TagsException. The class
 * keeps no state of its own. Calls are linked only through the object, variable and list names the
 * caller passes in, which the ICS instance holds between runs. Results mostly come back as ICS
 * variables or lists named by an argument, and a few methods return such a value directly.
 */
package com.ralbevex.services.dao.helper;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.services.exception.TagsException;

import java.util.HashMap;

/**
 * Every member is static and takes the ICS instance as its first argument, so the same methods
 * serve any request as long as each call is given that request's ics.
 */
public class Tags {

	/*
	 * ***************************************** ****************************************************
	 * Call Element with theparams in ftvallist. **********************************************************
	 * *****************************************
	 */

	public static void callElement(ICS ics, String sExecuteElement, FTValList args) throws TagsException {
		// The caller's argument list is passed through as it is. Errno is not cleared beforehand,
		// so the check afterwards sees whatever code is present once the element returns.
		ics.CallElement(sExecuteElement, args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.LOAD **********************************************************
	 * *****************************************
	 */

	public static void assetLoad(ICS ics, String sName, String sType, String sAssetID, boolean bEditable) throws TagsException {
		// Clearing errno first stops a code left by an earlier tag from failing the check after
		// this load.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("TYPE", sType);
		// The asset is selected by its id column: FIELD is fixed to "id" and VALUE carries
		// sAssetID.
		args.setValString("FIELD", "id");
		args.setValString("VALUE", sAssetID);
		// Tag attributes are strings, so the boolean is sent as the literal "true" or "false".
		args.setValString("EDITABLE", bEditable ? "true" : "false");
		ics.runTag("ASSET.LOAD", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Works like the five-argument id load, with FLUSHONVOID also sent as "true" or "false" from
	 * flushOnVoid.
	 */
	public static void assetLoad(ICS ics, String sName, String sType, String sAssetID, boolean bEditable, boolean flushOnVoid)
	        throws TagsException {
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("TYPE", sType);
		args.setValString("FIELD", "id");
		args.setValString("VALUE", sAssetID);
		args.setValString("EDITABLE", bEditable ? "true" : "false");
		args.setValString("FLUSHONVOID", flushOnVoid ? "true" : "false");
		ics.runTag("ASSET.LOAD", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Unlike the id-field overloads, this overload identifies the asset through OBJECTID and sends
	 * no EDITABLE attribute. The loaded result is referred to afterwards by sName.
	 */
	public static void assetLoad(ICS ics, String sName, String sType, String sObjectID) throws TagsException {
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("TYPE", sType);
		args.setValString("OBJECTID", sObjectID);
		ics.runTag("ASSET.LOAD", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.SCATTER **********************************************************
	 * *****************************************
	 */

	public static void assetScatter(ICS ics, String sName, String sPrefix) throws TagsException {
		// Takes the object named sName and the prefix sPrefix. Errno is not cleared here, so the
		// check reads the state left after ASSET.SCATTER runs.
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("PREFIX", sPrefix);
		ics.runTag("ASSET.SCATTER", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * APPROVEDASSETS.GETPERM **********************************************************
	 * *****************************************
	 */
	public static void approvedAssetsGetPerm(ICS ics, String target, String assetID, String publishPoints) throws TagsException {
		// publishPoints is sent as OBJVARNAME, so the string names an object variable rather than
		// carrying data itself.
		FTValList args = new FTValList();
		args.setValString("TARGET", target);
		args.setValString("ASSETID", assetID);
		args.setValString("OBJVARNAME", publishPoints);
		ics.runTag("ApprovedAssets.GetPerm", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * PUBLISHPOINTS.GETALL **********************************************************
	 * *****************************************
	 */

	public static void publishPointsGetAll(ICS ics, String publishPoints, String refs) throws TagsException {
		// The publishPoints string is sent here as NAME and refs as PREFIX. Passing the same
		// string that approvedAssetsGetPerm received as OBJVARNAME makes both calls refer to one
		// ICS name.
		FTValList args = new FTValList();
		args.setValString("NAME", publishPoints);
		args.setValString("PREFIX", refs);
		ics.runTag("PUBLISHPOINTS.GetAll", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.GATHER **********************************************************
	 * *****************************************
	 */

	public static void assetGather(ICS ics, String sLoadedName, String sPrefix) throws TagsException {
		// Has the same NAME/PREFIX pair as assetScatter, sent to ASSET.GATHER with the common
		// errno check.
		FTValList args = new FTValList();
		args.setValString("NAME", sLoadedName);
		args.setValString("PREFIX", sPrefix);
		ics.runTag("ASSET.GATHER", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.SAVE **********************************************************
	 * *****************************************
	 */

	public static void assetSave(ICS ics, String sLoadedName) throws TagsException {
		// Delegates with flush false. Autoboxing makes this Boolean.FALSE, so FLUSH is sent as
		// "false".
		assetSave(ics, sLoadedName, false);
	}

	/**
	 * flush is a Boolean object, so a null value throws NullPointerException at flush.toString()
	 * before the tag runs. Errno has already been cleared by then.
	 */
	public static void assetSave(ICS ics, String sLoadedName, Boolean flush) throws TagsException {
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sLoadedName);
		args.setValString("FLUSH", flush.toString());
		ics.runTag("ASSET.SAVE", args);
		_verifyTagExceution(ics);

	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.TOUCH **********************************************************
	 * *****************************************
	 */

	public static void assetTouch(ICS ics, String sLoadedName, Boolean flush) throws TagsException {
		// After clearing errno, this sends NOTIFYAPPROVAL and POSTSAVEEVENT, both fixed to "true",
		// together with FLUSH. As in assetSave, a null flush throws NullPointerException before
		// runTag is reached.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sLoadedName);
		args.setValString("FLUSH", flush.toString());
		args.setValString("NOTIFYAPPROVAL", "true");
		args.setValString("POSTSAVEEVENT", "true");
		args.setValString("FLUSH", flush.toString());

		ics.runTag("ASSET.TOUCH", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.GETLOCALES **********************************************************
	 * *****************************************
	 */

	public static void assetGetlocales(ICS ics, String assetType, String assetID, String list) throws TagsException {
		// Names one asset by TYPE and OBJECTID and gives the tag the list name in LIST. Errno is
		// cleared first, so only this tag's code is checked.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("TYPE", assetType);
		args.setValString("OBJECTID", assetID);
		args.setValString("LIST", list);
		ics.runTag("ASSET.GETLOCALES", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * TEMPLATE.GETPAGENAME **********************************************************
	 * *****************************************
	 */

	public static void getPageName(ICS ics, String assetType, String templateName, String outName) throws TagsException {
		// The asset type is sent as SUBTYPE and the template name as NAME. OUTNAME names the
		// variable that holds the result once the check passes.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("SUBTYPE", assetType);
		args.setValString("NAME", templateName);
		args.setValString("OUTNAME", outName);
		ics.runTag("TEMPLATE.GETPAGENAME", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.GETASSETTYPE **********************************************************
	 * *****************************************
	 */

	public static void assetGetassettype(ICS ics, String name, String outname) throws TagsException {
		// Clears errno and sends name and outname as NAME and OUTNAME, following the same pattern
		// as getPageName.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("OUTNAME", outname);
		ics.runTag("ASSET.GETASSETTYPE", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.GET **********************************************************
	 * *****************************************
	 */

	public static void assetGet(ICS ics, String sLoadedName, String sField, String sOutput) throws TagsException {
		// Reads one field, sField, of the object named sLoadedName into the variable named
		// sOutput. Clearing errno first keeps an old code from failing this read.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sLoadedName);
		args.setValString("FIELD", sField);
		args.setValString("OUTPUT", sOutput);
		ics.runTag("ASSET.GET", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.Sites **********************************************************
	 * *****************************************
	 */

	public static void assetSites(ICS ics, String assetType, String sAssetId, String listname) throws TagsException {
		// Uses the same TYPE/OBJECTID/LIST attribute shape as assetGetlocales, but sends it to
		// ASSET.SITES.
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("TYPE", assetType);
		args.setValString("OBJECTID", sAssetId);
		args.setValString("LIST", listname);
		ics.runTag("ASSET.SITES", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.CREATE **********************************************************
	 * *****************************************
	 */

	public static void assetCreate(ICS ics, String sAssetName, String sAssetType) throws TagsException {
		// Sends only NAME and TYPE. Errno is not cleared before the tag, so the check reads
		// whatever code the ICS instance holds after ASSET.CREATE.
		FTValList args = new FTValList();
		args.setValString("NAME", sAssetName);
		args.setValString("TYPE", sAssetType);
		ics.runTag("ASSET.CREATE", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSET.INSPECT **********************************************************
	 * *****************************************
	 */

	public static void assetInspect(ICS ics, String sType, String sList, String sSubtype, String sPubId) throws TagsException {
		// TYPE and LIST are always sent, even when null. The two optional attributes below follow
		// a different rule.
		FTValList args = new FTValList();
		args.setValString("TYPE", sType);
		args.setValString("LIST", sList);
		// A null subtype or pubid leaves that attribute out of the list entirely instead of
		// sending it, so the tag runs with only the attributes that were given.
		if (sSubtype != null)
			args.setValString("SUBTYPE", sSubtype);
		if (sPubId != null)
			args.setValString("PUBID", sPubId);
		ics.runTag("ASSET.INSPECT", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSETTYPE.LOAD **********************************************************
	 * *****************************************
	 */

	public static void assettypeLoad(ICS ics, String sName, String sType) throws TagsException {
		// Loads by NAME and TYPE with the common check. The name is what assettypeScatter and
		// assettypeGet take as their first string.
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("TYPE", sType);
		ics.runTag("ASSETTYPE.LOAD", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSETTYPE.SCATTER **********************************************************
	 * *****************************************
	 */

	public static void assettypeScatter(ICS ics, String name, String prefix) throws TagsException {
		// Has the same NAME/PREFIX shape as the asset scatter and gather wrappers, sent to
		// ASSETTYPE.SCATTER.
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("PREFIX", prefix);
		ics.runTag("ASSETTYPE.SCATTER", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * ASSETTYPE.GET **********************************************************
	 * *****************************************
	 */

	public static void assettypeGet(ICS ics, String sName, String sField, String sOutput) throws TagsException {
		// Has the same NAME/FIELD/OUTPUT shape as assetGet, but errno is not cleared before the
		// tag.
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("FIELD", sField);
		args.setValString("OUTPUT", sOutput);
		ics.runTag("ASSETTYPE.GET", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * XLAT.LOOKUP **********************************************************
	 * *****************************************
	 */

	public static String xlatLookup(ICS ics, String sKey, String sVarname) throws TagsException {
		// Sends KEY and VARNAME. The return value is ics.GetVar(sVarname), read only after the check
		// passes, so a failing lookup throws instead of returning.
		FTValList args = new FTValList();
		args.setValString("KEY", sKey);
		args.setValString("VARNAME", sVarname);
		ics.runTag("XLAT.LOOKUP", args);
		_verifyTagExceution(ics);
		return ics.GetVar(sVarname);
	}

	/**
	 * Both Boolean flags are converted with toString, so a null sEncode or sEscape throws
	 * NullPointerException before runTag. sLocale is passed as given, and the return works as in
	 * the short overload.
	 */
	public static String xlatLookup(ICS ics, String sKey, String sVarname, String sLocale, Boolean sEncode, Boolean sEscape)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("KEY", sKey);
		args.setValString("VARNAME", sVarname);
		args.setValString("LOCALE", sLocale);
		args.setValString("ENCODE", sEncode.toString());
		args.setValString("ESCAPE", sEscape.toString());
		ics.runTag("XLAT.LOOKUP", args);
		_verifyTagExceution(ics);
		return ics.GetVar(sVarname);
	}

	/*
	 * ***************************************** ****************************************************
	 * PUBLICATION.LOAD **********************************************************
	 * *****************************************
	 */

	public static void publicationLoad(ICS ics, String sName, String sPubId) throws TagsException {
		// Uses the publication-load check, which lets errno -101 pass as well as 0. Every other
		// wrapper's check lets -16 pass instead.
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("OBJECTID", sPubId);
		ics.runTag("PUBLICATION.LOAD", args);
		_verifyTagPubLoadExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * PUBLICATION.GET **********************************************************
	 * *****************************************
	 */

	public static void publicationGet(ICS ics, String name, String field, String output) throws TagsException {
		// Reads one field of the publication object named name into the variable named output,
		// with the common check.
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("FIELD", field);
		args.setValString("OUTPUT", output);
		ics.runTag("PUBLICATION.GET", args);
		_verifyTagExceution(ics);
	}

	/*
	 * ***************************************** ****************************************************
	 * PUBLICATION.CHILDREN **********************************************************
	 * *****************************************
	 */

	public static IList publicationChildren(ICS ics, String sName, String sList, String ObjectType, String order) throws TagsException {
		// OBJECTTYPE is always sent. ORDER is added only when order is non-null.
		FTValList args = new FTValList();
		args.setValString("NAME", sName);
		args.setValString("LIST", sList);
		args.setValString("OBJECTTYPE", ObjectType);
		if (order != null)
			args.setValString("ORDER", order);
		ics.runTag("PUBLICATION.CHILDREN", args);

		_verifyTagExceution(ics);
		// The list named sList is fetched from ICS only after the check, so a failed tag throws
		// rather than handing back a list.
		return ics.GetList(sList);
	}

	/**
	 * FIELD1 is fixed to "id" and VALUE1 carries valuel, so the match is on the id column. The
	 * resulting list stays in ICS under the name in list and is not returned.
	 */
	public static void assetList(ICS ics, String type, String list, String valuel) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("TYPE", type);
		args.setValString("LIST", list);
		args.setValString("FIELD1", "id");
		args.setValString("VALUE1", valuel);
		ics.runTag("ASSET.LIST", args);

		_verifyTagExceution(ics);
	}

	/**
	 * Sends PARAM, INIFILE and VARNAME. The property value is left in the ICS variable named
	 * varname.
	 */
	public static void propertyGet(ICS ics, String param, String iniFile, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("PARAM", param);
		args.setValString("INIFILE", iniFile);
		args.setValString("VARNAME", varname);
		ics.runTag("PROPERTY.GET", args);

		_verifyTagExceution(ics);
	}

	/**
	 * The full overload sends locale, date style, time style and TIMEZONEID. The two-argument
	 * overload below sends only NAME.
	 */
	public static void dateformatCreate(ICS ics, String name, String locale, String dateStyle, String timeStyle, String zone)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("LOCALE", locale);
		args.setValString("DATESTYLE", dateStyle);
		args.setValString("TIMESTYLE", timeStyle);
		args.setValString("TIMEZONEID", zone);

		ics.runTag("DATEFORMAT.CREATE", args);

		_verifyTagExceution(ics);
	}

	public static void dateformatCreate(ICS ics, String name) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);

		ics.runTag("DATEFORMAT.CREATE", args);

		_verifyTagExceution(ics);
	}

	/**
	 * Uses the NAME of a format made by dateformatCreate together with VALUE and VALUETYPE, and
	 * stores the output under VARNAME.
	 */
	public static void dateformatGetdate(ICS ics, String name, String value, String valueType, String varName) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("VALUE", value);
		args.setValString("VALUETYPE", valueType);
		args.setValString("VARNAME", varName);
		ics.runTag("DATEFORMAT.GETDATE", args);

		_verifyTagExceution(ics);
	}

	/**
	 * Errno is read up to three times. A value of 0 or -101 returns normally. Any other value, for
	 * example -1, throws a TagsException whose message is the errdetail1 variable followed by "
	 * Errno :-1". If GetVar gives null, string concatenation puts the text null at the front.
	 */
	public static void _verifyTagPubLoadExceution(ICS ics) throws TagsException {
		if (ics.GetErrno() != 0 && ics.GetErrno() != -101) {
			throw new TagsException(ics.GetVar("errdetail1") + " Errno :" + ics.GetErrno());
		}
	}

	/**
	 * This is the shared check for almost every wrapper: 0 and -16 pass, and anything else throws
	 * with the same message form as the publication check. For example, errdetail1 "x" and errno
	 * -2 give "x Errno :-2". It only reads errno and never clears it, so a wrapper that needs a
	 * fresh result must call ClearErrno before its tag.
	 */
	public static void _verifyTagExceution(ICS ics) throws TagsException {
		if (ics.GetErrno() != 0 && ics.GetErrno() != -16) {
			throw new TagsException(ics.GetVar("errdetail1") + " Errno :" + ics.GetErrno());
		}
	}

	/**
	 * approvalTarget is sent as ID, and objVarName names the object variable the load is stored
	 * under.
	 */
	public static void pubtargetmanagerLoad(ICS ics, String approvalTarget, String objVarName) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ID", approvalTarget);
		args.setValString("OBJVARNAME", objVarName);
		ics.runTag("PUBTARGETMANAGER.LOAD", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends the object name and PUBLIST string as given. No list parsing happens on this side.
	 */
	public static void assetShare(ICS ics, String name, String publist) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("PUBLIST", publist);
		ics.runTag("ASSET.SHARE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The three ApprovedAssets wrappers here share the TARGET/ID/TYPE/LISTVARNAME attribute set
	 * and differ only in the tag they run.
	 */
	public static void approvedassetsGetassetstatus(ICS ics, String target, String assetId, String assetType, String listVarname)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("TARGET", target);
		args.setValString("ID", assetId);
		args.setValString("TYPE", assetType);
		args.setValString("LISTVARNAME", listVarname);
		ics.runTag("ApprovedAssets.GetAssetStatus", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Uses the same attributes as approvedassetsGetassetstatus. Results are left under the list
	 * name in listVarname.
	 */
	public static void approvedassetsGetdependencies(ICS ics, String target, String assetId, String assetType, String listVarname)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("TARGET", target);
		args.setValString("ID", assetId);
		args.setValString("TYPE", assetType);
		args.setValString("LISTVARNAME", listVarname);
		ics.runTag("ApprovedAssets.GetDependencies", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Uses the same attribute set again, sent to ApprovedAssets.GetBlockingAssets.
	 */
	public static void approvedassetsGetblockingassets(ICS ics, String target, String assetId, String assetType, String listVarname)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("TARGET", target);
		args.setValString("ID", assetId);
		args.setValString("TYPE", assetType);
		args.setValString("LISTVARNAME", listVarname);
		ics.runTag("ApprovedAssets.GetBlockingAssets", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends only VARNAME, the name of the ICS variable for the login user result.
	 */
	public static void usermanagerGetloginuser(ICS ics, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("VARNAME", varname);
		ics.runTag("USERMANAGER.GETLOGINUSER", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Follows the same single-VARNAME pattern as usermanagerGetloginuser, with a different tag.
	 */
	public static void usermanagerGetloginusername(ICS ics, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("VARNAME", varname);
		ics.runTag("USERMANAGER.GETLOGINUSERNAME", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The user name is sent as USERNAME, and objvarname names the object variable for the lookup
	 * result.
	 */
	public static void usermanagerGetuserfromname(ICS ics, String user, String objvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("USERNAME", user);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("USERMANAGER.GETUSERFROMNAME", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends NAME and OBJVARNAME. ccuserGetsiteroles adds a SITE attribute to the same pair.
	 */
	public static void ccuserGetsites(ICS ics, String name, String objvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("CCUSER.GETSITES", args);
		_verifyTagExceution(ics);
	}

	public static void ccuserGetsiteroles(ICS ics, String name, String site, String objvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("SITE", site);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("CCUSER.GETSITEROLES", args);
		_verifyTagExceution(ics);
	}

	/**
	 * SITELIST.GETALL and ROLELIST.GETALL below take the same NAME/VARNAME pair.
	 */
	public static void sitelistGetall(ICS ics, String name, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("VARNAME", varname);
		ics.runTag("SITELIST.GETALL", args);
		_verifyTagExceution(ics);
	}

	public static void rolelistGetall(ICS ics, String name, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("VARNAME", varname);
		ics.runTag("ROLELIST.GETALL", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends TYPE and VARNAME to ATM.LOCATE with the common check.
	 */
	public static void atmLocate(ICS ics, String type, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("TYPE", type);
		args.setValString("VARNAME", varname);
		ics.runTag("ATM.LOCATE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The argument order (site before name) does not matter to the tag, because attributes are
	 * keyed by name in the FTValList.
	 */
	public static void complexassetsGetallassetssorted(ICS ics, String site, String name, String listvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("SITE", site);
		args.setValString("LISTVARNAME", listvarname);
		ics.runTag("COMPLEXASSETS.GETALLASSETSSORTED", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends ITEMTYPE and PUBID, and puts the result under the list name in listVarName.
	 */
	public static void startmenuGetmatchingstartitems(ICS ics, String itemType, String pubid, String listVarName)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ITEMTYPE", itemType);
		args.setValString("PUBID", pubid);
		args.setValString("LISTVARNAME", listVarName);
		ics.runTag("STARTMENU.GETMATCHINGSTARTITEMS", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The start-menu item id is sent as ID. startmenuitemScatter then takes the object name given
	 * here as objvarname.
	 */
	public static void startmenuLoad(ICS ics, String startMenuItemId, String objvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ID", startMenuItemId);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("STARTMENU.LOAD", args);
		_verifyTagExceution(ics);
	}

	public static void startmenuitemScatter(ICS ics, String name, String prefix) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("PREFIX", prefix);
		ics.runTag("STARTMENUITEM.SCATTER", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The password is carried as a plain string attribute in the FTValList, alongside USERNAME.
	 * The outcome is stored under varname.
	 */
	public static void usermanagerLoginuser(ICS ics, String username, String password, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("USERNAME", username);
		args.setValString("PASSWORD", password);
		args.setValString("VARNAME", varname);
		ics.runTag("USERMANAGER.LOGINUSER", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends LOCALENAME and VARNAME with the common check.
	 */
	public static void localeCreate(ICS ics, String localename, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("LOCALENAME", localename);
		args.setValString("VARNAME", varname);
		ics.runTag("LOCALE.CREATE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Builds a hash object named objname from the column colname of the list named listname.
	 */
	public static void hashCreate(ICS ics, String objname, String listname, String colname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", objname);
		args.setValString("LIST", listname);
		args.setValString("COLUMN", colname);
		ics.runTag("HASH.CREATE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The membership result is written to the variable named booleanvar, not returned, so the
	 * caller reads it with GetVar.
	 */
	public static void hashContains(ICS ics, String objname, String stringval, String booleanvar) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", objname);
		args.setValString("VALUE", stringval);
		args.setValString("VARNAME", booleanvar);
		ics.runTag("HASH.CONTAINS", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Errno is returned after the check. The check throws on every code except 0 and -16, so the
	 * returned value can only be one of those two, assuming errno is unchanged between the reads.
	 */
	public static int userismember(ICS ics, String groupname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", groupname);
		ics.runTag("USERISMEMBER", args);
		_verifyTagExceution(ics);
		return ics.GetErrno();
	}

	/**
	 * Sends PUBID, LISTVARNAME and ORDER, including when order is null, unlike
	 * publicationChildren.
	 */
	public static void ttmGetorderedtabs(ICS ics, String pubid, String listvarname, String order) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("PUBID", pubid);
		args.setValString("LISTVARNAME", listvarname);
		args.setValString("ORDER", order);
		ics.runTag("TTM.GETORDEREDTABS", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The tab id is sent as ID, and pubid scopes the sections.
	 */
	public static void ttmGetorderedsections(ICS ics, String tabid, String pubid, String listvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ID", tabid);
		args.setValString("PUBID", pubid);
		args.setValString("LISTVARNAME", listvarname);
		ics.runTag("TTM.GETORDEREDSECTIONS", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Calls RTHistory directly with four null middle arguments. No errno check follows, so this
	 * method never throws TagsException itself.
	 */
	public static void history(ICS ics, String table, String asset, String list) throws TagsException {
		ics.RTHistory(table, asset, null, null, null, null, list);
	}

	/**
	 * Sends all four attributes, including FUNCTION, as given.
	 */
	public static void implicitcheckoutLogimplicitcheckout(ICS ics, String assetType, String assetId, String user, String function)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ASSETTYPE", assetType);
		args.setValString("ASSETID", assetId);
		args.setValString("USER", user);
		args.setValString("FUNCTION", function);
		ics.runTag("IMPLICITCHECKOUT.LOGIMPLICITCHECKOUT", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends only ASSETTYPE and ASSETID to IMPLICITCHECKOUT.CLEARCHECKOUT.
	 */
	public static void implicitcheckoutClearcheckout(ICS ics, String assetType, String assetId) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ASSETTYPE", assetType);
		args.setValString("ASSETID", assetId);
		ics.runTag("IMPLICITCHECKOUT.CLEARCHECKOUT", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Writes the site node of the object named name into the variable named output.
	 */
	public static void assetGetsitenode(ICS ics, String name, String output) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("OUTPUT", output);
		ics.runTag("ASSET.GETSITENODE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Loads the node nodeId under the object name name. siteplanGet, siteplanPlace and
	 * siteplanSave refer to it by that name.
	 */
	public static void siteplanLoad(ICS ics, String name, String nodeId) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("NODEID", nodeId);
		ics.runTag("SITEPLAN.LOAD", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Has the same NAME/FIELD/OUTPUT shape as assetGet, sent to SITEPLAN.GET.
	 */
	public static void siteplanGet(ICS ics, String name, String field, String output) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("FIELD", field);
		args.setValString("OUTPUT", output);
		ics.runTag("SITEPLAN.GET", args);
		_verifyTagExceution(ics);
	}

	/**
	 * pubId is sent as OBJECTID, and the result is left under the list name list.
	 */
	public static void siteplanRoot(ICS ics, String list, String pubId) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("LIST", list);
		args.setValString("OBJECTID", pubId);
		ics.runTag("SITEPLAN.ROOT", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends the same attributes to the same tag as assetGetsitenode.
	 */
	public static void assetGetSiteNode(ICS ics, String name, String output) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("OUTPUT", output);
		ics.runTag("ASSET.GETSITENODE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends NAME and NODEID to SITEPLAN.UNPLACE with the common check.
	 */
	public static void siteplanUnplace(ICS ics, String name, String nodeId) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("NODEID", nodeId);
		ics.runTag("SITEPLAN.UNPLACE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * rank is passed as a string with no numeric parsing here.
	 */
	public static void siteplanPlace(ICS ics, String name, String nodeId, String rank) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("NODEID", nodeId);
		args.setValString("RANK", rank);
		ics.runTag("SITEPLAN.PLACE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * CODE and ORDER are sent even when null.
	 */
	public static void siteplanChildren(ICS ics, String name, String list, String objectType, String code, String order)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("LIST", list);
		args.setValString("OBJECTTYPE", objectType);
		args.setValString("CODE", code);
		args.setValString("ORDER", order);
		ics.runTag("SITEPLAN.CHILDREN", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Saves the object named name.
	 */
	public static void siteplanSave(ICS ics, String name) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		ics.runTag("SITEPLAN.SAVE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends ANNOTATION and CHECKOUT as given. The five-argument overload further down also sends
	 * FLUSH.
	 */
	public static void assetCheckin(ICS ics, String name, String annotation, String checkout) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("ANNOTATION", annotation);
		args.setValString("CHECKOUT", checkout);
		ics.runTag("ASSET.CHECKIN", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends only NAME to ASSET.UNDOCHECKOUT.
	 */
	public static void assetUndocheckout(ICS ics, String name) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		ics.runTag("ASSET.UNDOCHECKOUT", args);
		_verifyTagExceution(ics);
	}

	/**
	 * The type and id are sent as OBJECTTYPE and OBJECTID, and the revision is passed as a string.
	 */
	public static void assetRollback(ICS ics, String type, String objectid, String revision) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("OBJECTTYPE", type);
		args.setValString("OBJECTID", objectid);
		args.setValString("REVISION", revision);
		ics.runTag("ASSET.ROLLBACK", args);
		_verifyTagExceution(ics);
	}

	/**
	 * flush is a String here, sent as given. This differs from assetSave, which converts a
	 * Boolean.
	 */
	public static void assetCheckin(ICS ics, String name, String annotation, String checkout, String flush) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("ANNOTATION", annotation);
		args.setValString("CHECKOUT", checkout);
		args.setValString("FLUSH", flush);
		ics.runTag("ASSET.CHECKIN", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Identifies the asset by OBJECTTYPE and OBJECTID rather than by a loaded object name.
	 */
	public static void assetCheckout(ICS ics, String assetType, String assetId) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("OBJECTTYPE", assetType);
		args.setValString("OBJECTID", assetId);
		ics.runTag("ASSET.CHECKOUT", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Places the asset given by type and id into the asset set named name.
	 */
	public static void assetsetSetasset(ICS ics, String name, String type, String id) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("TYPE", type);
		args.setValString("ID", id);
		ics.runTag("ASSETSET.SETASSET", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Puts the values of attr (of type typename) for that asset set into the list named
	 * listvarname.
	 */
	public static void assetsetGetattributevalues(ICS ics, String name, String attr, String typename, String listvarname)
	        throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("ATTRIBUTE", attr);
		args.setValString("TYPENAME", typename);
		args.setValString("LISTVARNAME", listvarname);
		ics.runTag("ASSETSET.GETATTRIBUTEVALUES", args);
		_verifyTagExceution(ics);

	}

	/**
	 * Both blob-URL wrappers build the same SATELLITE.BLOB call. Table, column, key, nocache and
	 * where go in as BLOB attributes, ASSEMBLER is fixed to "query", service is set to an empty
	 * string, and outstr names the output.
	 */
	public static void renderGetbloburl(ICS ics, String table, String col, String key, String nocache, String where, String header,
	        String outstr, HashMap args1) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("BLOBTABLE", table);
		args.setValString("BLOBCOL", col);
		args.setValString("BLOBKEY", key);
		args.setValString("BLOBNOCACHE", nocache);
		args.setValString("BLOBWHERE", where);
		args.setValString("ASSEMBLER", "query");
		args.setValString("service", "");
		args.setValString("outstring", outstr);
		// Extra attributes come from args1 as numbered pairs, "name0"/"value0", "name1"/"value1"
		// and so on. The loop runs size/2 times, so a four-entry map adds two attributes and a
		// five-entry map still adds two. A null map skips the loop, and a non-String entry throws
		// ClassCastException.
		for (int i = 0; args1 != null && i < args1.size() / 2; i++) {
			args.setValString((String) args1.get("name" + i), (String) args1.get("value" + i));
		}

		ics.runTag("SATELLITE.BLOB", args);
		_verifyTagExceution(ics);
	}

	public static void satelliteGetbloburl(ICS ics, String table, String col, String key, String nocache, String where,
	        String header, String outstr, HashMap args1) throws TagsException {
		// Builds the same fixed attribute set as renderGetbloburl.
		FTValList args = new FTValList();
		args.setValString("BLOBTABLE", table);
		args.setValString("BLOBCOL", col);
		args.setValString("BLOBKEY", key);
		args.setValString("BLOBNOCACHE", nocache);
		args.setValString("BLOBWHERE", where);
		args.setValString("ASSEMBLER", "query");
		args.setValString("service", "");
		args.setValString("outstring", outstr);
		// Uses the same numbered-pair loop as in renderGetbloburl: the key "name" plus i gives the
		// attribute name and "value" plus i gives its value.
		for (int i = 0; args1 != null && i < args1.size() / 2; i++) {
			args.setValString((String) args1.get("name" + i), (String) args1.get("value" + i));
		}

		ics.runTag("SATELLITE.BLOB", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Stores the start-workflow answer for site and id in the variable named varname.
	 */
	public static void workflowengineCanstartworkflow(ICS ics, String site, String id, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("SITE", site);
		args.setValString("ID", id);
		args.setValString("VARNAME", varname);
		ics.runTag("WORKFLOWENGINE.CANSTARTWORKFLOW", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends OBJVARNAME and ID. workflowprocessGetinitialstepid and workflowsprocessGetstep take a
	 * NAME argument.
	 */
	public static void workflowengineGetprocessid(ICS ics, String objvarname, String id) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("OBJVARNAME", objvarname);
		args.setValString("ID", id);
		ics.runTag("WORKFLOWENGINE.GETPROCESSID", args);
		_verifyTagExceution(ics);
	}

	public static void workflowprocessGetinitialstepid(ICS ics, String name, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("VARNAME", varname);
		ics.runTag("WORKFLOWPROCESS.GETINITIALSTEPID", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends NAME, VALUE and OBJVARNAME to WORKFLOWPROCESS.GETSTEP.
	 */
	public static void workflowsprocessGetstep(ICS ics, String name, String value, String objvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("VALUE", value);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("WORKFLOWPROCESS.GETSTEP", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends NAME and VARNAME to WORKFLOWSTEP.GETSTEPTYPE.
	 */
	public static void workflowstepGetsteptype(ICS ics, String name, String varname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("VARNAME", varname);
		ics.runTag("WORKFLOWSTEP.GETSTEPTYPE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends STR, NAME and DELIM as given, with no splitting on this side.
	 */
	public static void stringlist(ICS ics, String str, String name, String delim) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("STR", str);
		args.setValString("NAME", name);
		args.setValString("DELIM", delim);
		ics.runTag("STRINGLIST", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Sends NAME and LISTVARNAME to LISTOBJECT.TOLIST.
	 */
	public static void listobjectTolist(ICS ics, String name, String listvarname) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("LISTVARNAME", listvarname);
		ics.runTag("LISTOBJECT.TOLIST", args);
		_verifyTagExceution(ics);
	}

	/**
	 * updateddate is passed as a string, so any formatting is the caller's job.
	 */
	public static void approvedassetsNotesave(ICS ics, String id, String type, String updateddate) throws TagsException {
		FTValList args = new FTValList();
		args.setValString("ID", id);
		args.setValString("TYPE", type);
		args.setValString("UPDATEDDATE", updateddate);
		ics.runTag("APPROVEDASSETS.NOTESAVE", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Clears errno first, so a failure from an earlier tag cannot be mistaken for this edit check
	 * failing.
	 */
	public static void assetCanEdit(ICS ics, String sLoadedName) throws TagsException {
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", sLoadedName);
		ics.runTag("ASSET.CANEDIT", args);
		_verifyTagExceution(ics);
	}

	/**
	 * Clears errno, then sends NAME and the list name in myAncestors to SITEPLAN.NODEPATH.
	 */
	public static void sitePlanNodePath(ICS ics, String name, String myAncestors) throws TagsException {
		ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("NAME", name);
		args.setValString("LIST", myAncestors);
		ics.runTag("SITEPLAN.NODEPATH", args);
		_verifyTagExceution(ics);
	}

}
