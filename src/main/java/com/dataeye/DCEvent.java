/*
 * Records a custom event from the game as a single instant and routes it by login state: it is
 * cached for the current account when one is logged in, and otherwise saved as a no-login event.
 */
package com.dataeye;

import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.CommonUtils;
import com.dataeye.model.AccountInfo;
import com.dataeye.model.CustomEvent;

import java.util.Map;

/**
 * Custom events: cached for the logged-in account, or kept as no-login events before a login.
 */
public class DCEvent {

    public static void onEvent(String aEventId, Map<String, String> aAttributes) {
        CustomEvent event = new CustomEvent();
        event.eventId = aEventId;
        event.attributes = aAttributes;
        event.startTime = CommonUtils.getCurrentSeconds();
        // Equal start and end times mark an instant; duration stays 0.
        event.endTime = event.startTime;
        AccountInfo account = AccountManager.getCurrentAccount();
        if (account != null && account.loggedIn) {
            CacheFactory.cacheEvent(event);
        } else {
            CacheFactory.saveNoLoginEvent(event);
        }
    }
}
