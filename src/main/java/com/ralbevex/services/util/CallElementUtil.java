/*
 * Runs an element in a separate, freshly created ICS instead of the caller's. It first copies the
 * caller's session variables for user, site and locale into the new ICS. Inside a ServiceWrapper
 * it installs the requested objects and lists, calls the element, and copies the requested outputs
 * back into the caller's ICS. If the wrapper reports an error element, that element is rendered
 * through the caller's ICS, stripped of page markup, and stored on the CallElementObject.
 */
package com.ralbevex.services.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;
import com.ralbevex.services.helper.ServiceWrapper;
import com.ralbevex.services.helper.WrapperService;
import com.ralbevex.ui.util.GenericUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic service for calling any {@code element}
 * 
 */

public final class CallElementUtil {

	private CallElementUtil() {
	}

	public static void callElement(final ICS ics, final CallElementObject callElementObject) throws ServiceException {
		ICS dummyIcs = null;
		try {
			// Every failure while creating or seeding the new ICS, including one in
			// getLoggedInUserId, surfaces as a ServiceException before any element code runs.
			dummyIcs = Factory.newCS();
			// Make sure dummy ics is using the same
			// username/currentUser/locale/pubid as the existing
			// session's ICS.
			dummyIcs.SetSSVar("username", GenericUtil.getLoggedInUserId(ics));
			dummyIcs.SetSSVar("currentUser", ics.GetSSVar("currentUser"));
			dummyIcs.SetSSVar("currentUserPassword", "dummy");
			// The site id is converted to text because session variables hold strings.
			dummyIcs.SetSSVar("pubid", String.valueOf(GenericUtil.getLoggedInSite(ics)));
			dummyIcs.SetSSVar("locale", ics.GetSSVar("locale"));
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// Inputs must be installed before the element call and outputs copied only after it.
		// Reordering these steps would leave the element without its inputs or copy back stale
		// values.
		ServiceWrapper<Void> wrapper = new ServiceWrapper<Void>(new WrapperService<Void>() {
			public Void run(ICS dummyIcs) throws ServiceException {

				// Set all objects in dummyIcs
				GenericUtil.forEachMapEntry(callElementObject.getInIcsObjects(),
						new GenericUtil.MapCallback<String, Object>() {
							@Override
							protected void invoke(final String key, final Object value) {
								dummyIcs.SetObj(key, value);
							}
						});

				// Register all lists in dummyIcs
				GenericUtil.forEachMapEntry(callElementObject.getInIcsLists(),
						new GenericUtil.MapCallback<String, IList>() {
							@Override
							protected void invoke(final String key, final IList value) {
								dummyIcs.RegisterList(key, value);
							}
						});

				// Call the element using dummyIcs
				try {
					// TagsException is wrapped so that the wrapped service throws only
					// ServiceException.
					Tags.callElement(dummyIcs, callElementObject.getElement(), callElementObject.getArgs());
				} catch (TagsException e) {
					throw new ServiceException(e);
				}

				// Get the SetObj, RegisterList or SetVar from dummyIcs and set
				// it in ics
				GenericUtil.forEachMapEntry(callElementObject.getOutIcsArgs(),
						new GenericUtil.MapCallback<String, String>() {
							@Override
							protected void invoke(final String key, final String value) {
								// The type names are compared without regard to case. Anything not
								// matching "obj" or "list" is copied with SetVar, for example
								// {"result":"list"} registers dummyIcs' list "result" on ics.
								if (StringUtils.equalsIgnoreCase(value, "obj")) {
									ics.SetObj(key, dummyIcs.GetObj(key));
								} else if (StringUtils.equalsIgnoreCase(value, "list")) {
									ics.RegisterList(key, dummyIcs.GetList(key));
								} else {
									ics.SetVar(key, dummyIcs.GetVar(key));
								}
							}
						});

				return null;
			}
		}, dummyIcs);
		// Errors raised inside the wrapped service are reported through the wrapper's error
		// message, whose element name is checked next.
		wrapper.run();
		String errorElementName = wrapper.getErrorMessage().getErrorElementName();

		// Set the error message if any occurs
		if (StringUtils.isNotBlank(errorElementName)) {
			FTValList args = new FTValList();
			args.put("sElementName", errorElementName);
			args.put("PublicationName", ics.GetSSVar("PublicationName"));
			args.put("Locale", ics.GetSSVar("locale"));
			// The error page is rendered in the caller's ICS, using its publication name and
			// locale.
			String errorMessage = ics.ReadPage("AlloyUI/Util/XMLErrorWrapper", args);
			// Newlines and tabs are removed first because '.' in the later patterns does not cross
			// line breaks. After that, each head or script block is on one line and can be removed
			// whole. For example, "<html><head><title>x</title></head><body>Err</body></html>"
			// reduces to "Err".
			errorMessage = errorMessage.replaceAll("[\\r\\n\\t]", "") // Remove new lines & tabs
					.replaceAll("<!(?:--[\\s\\S]*?--\\s*)?>\\s*", "")// Remove comments
					.replaceAll("(?i)<head[^>]*>.*?</head[^>]*>", "") // Remove head tag
					.replaceAll("(?i)</?(body|html)[^>]*?>", "") // Remove html&body tag
					.replaceAll("(?i)<script[^>]*>.*?</script[^>]*>", ""); // Remove script tag
			callElementObject.setErrorMessage(errorMessage);
		}
	}
}
