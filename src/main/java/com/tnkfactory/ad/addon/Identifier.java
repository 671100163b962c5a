/*
 * Reads a device identifier through reflective calls whose method and argument names come from
 * IdentifierHelper as '|'-separated lists. When the first lookup gives null, a second lookup runs
 * and its result is prefixed with "wf". id returns the identifier together with the digest that
 * IdentifierHelper.sha1Hex computes from it.
 */
package com.tnkfactory.ad.addon;

import android.content.Context;
import android.util.Log;

import com.tnkfactory.ad.IdentifierHelper;

public class Identifier {
	
	private static String reflectAdvertisingId(Context context) {
		String[] names = IdentifierHelper.adIdLookupNames().split("\\|");
		// names[0] is called on the context with names[2] as its only argument, and names[1] is
		// then called on that result with no arguments.
		Object aClient = IdentifierHelper.callMethod(context, names[0], new Object[] { names[2] });
		Object adInfo = IdentifierHelper.callMethod(aClient, names[1], null);
        return (String) adInfo;
	}

	/**
	 * @return the identifier and the value derived from it; both are null when no identifier could be read
	 */
	public static String[] id(Context context) {
		String adid = null;
		String aosaid = null;
		adid = reflectAdvertisingId(context);
		if (adid == null) {
			String wfid = readFallbackId(context);
			if (wfid != null) {
				// Colons are removed and "wf" is put in front, so "aa:bb" becomes "wfaabb".
				wfid = wfid.replace(":", "");
				adid = "wf" + wfid;
			}
			if (adid != null)
				aosaid = IdentifierHelper.sha1Hex(adid);
		} else {
			// The digest is taken before lowercasing, so it covers the identifier exactly as it
			// was returned.
			aosaid = IdentifierHelper.sha1Hex(adid);
			adid = adid.toLowerCase();
		}
		return new String[] { adid, aosaid };
	}

	private static String readFallbackId(Context context) {
		String aid = null;
		String[] names = IdentifierHelper.fallbackIdLookupNames().split("\\|");
		try {
			// The fallback chain takes names in a different order from reflectAdvertisingId:
			// names[1] is called with names[0], then names[2], then names[3].
			Object aClient = IdentifierHelper.callMethod(context, names[1], new Object[] { names[0] });
			Object adInfo = IdentifierHelper.callMethod(aClient, names[2], null);
			aid = (String) IdentifierHelper.callMethod(adInfo, names[3], null);
			if (aid != null)
				aid = aid.toLowerCase();
		} catch (Exception e) {
			// Any exception in the chain is logged under "tnkad", and null is returned.
			Log.e("tnkad", e.toString());
		}
		return aid;
	}
}
