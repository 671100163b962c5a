package com.tnkfactory.ad.addon;

import android.content.Context;
import android.util.Log;

import com.tnkfactory.ad.A;

public class Identifier {
	
	private static String reflectAdvertisingId(Context context) {
		String x = A.d();
		String[] names = x.split("\\|");
		Object aClient = A.m(context, names[0], new Object[] { names[2] });
		Object adInfo = A.m(aClient, names[1], null);
        String adId = (String) adInfo;
        return adId;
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
				wfid = wfid.replace(":", "");
				adid = "wf" + wfid;
			}
			if (adid != null)
				aosaid = A.b(adid);
		} else {
			aosaid = A.b(adid);
			adid = adid.toLowerCase();
		}
		return new String[] { adid, aosaid };
	}

	private static String readFallbackId(Context context) {
		String aid = null;
		String x = A.c();
		String[] names = x.split("\\|");
		try {
			Object aClient = A.m(context, names[1], new Object[] { names[0] });
			Object adInfo = A.m(aClient, names[2], null);
			aid = (String) A.m(adInfo, names[3], null);
			if (aid != null)
				aid = aid.toLowerCase();
		} catch (Exception e) {
			Log.e("tnkad", e.toString());
		}
		return aid;
	}
}
