package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

class WifiNetworkClickListener implements DialogInterface.OnClickListener {
    private final WifiTrigger trigger;
    private final Context context;
    private final List networks;
    private final long profileId;

    WifiNetworkClickListener(WifiTrigger trigger, Context context, List networks, long profileId) {
        this.trigger = trigger;
        this.context = context;
        this.networks = networks;
        this.profileId = profileId;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        
        // Quoted before storing, like the SSIDs it is compared with; the any-network entry is
        // quoted too, as matchesAnyNetwork expects.
        String network = WifiTrigger.quoteSsid((String) networks.get(which));

        trigger.showStateDialog(context, network, profileId);
    }

}
