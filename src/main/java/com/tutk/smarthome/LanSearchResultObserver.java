/*
 * Callbacks for a LAN search: one per found device record, one for a timeout, one on completion.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;

public interface LanSearchResultObserver {
	public void lanSearchUpdate	(SIOTCDEVINFO pLSInfo);
	public void timeoutLanSearch	();
	public void lanSearchCompleted();
}
