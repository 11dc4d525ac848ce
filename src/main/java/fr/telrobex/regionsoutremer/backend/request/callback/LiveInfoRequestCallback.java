/*
 * Reports the list of LiveInfo entries fetched for a path, or an error without data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.LiveInfo;

import java.util.ArrayList;

public interface LiveInfoRequestCallback {
    void onReceveidLiveInfos(ArrayList<LiveInfo> liveInfos, String path);
    void onError();
}
