package com.uc.tudoo.entity.event;

import com.uc.tudoo.entity.CPInfos;

/**
 * EventBus event: a CP was followed or unfollowed; getCPInfos().subscribe holds the new state.
 */
public class CPSubscribeEvent {

    private CPInfos cpInfos;

    public CPSubscribeEvent(CPInfos cpInfos) {
        this.cpInfos = cpInfos;
    }

    public CPInfos getCPInfos() {
        return cpInfos;
    }
}
