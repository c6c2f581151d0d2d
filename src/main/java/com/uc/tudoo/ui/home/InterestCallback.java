/*
 * Receives the parsed interest list, or null when none is available.
 */
package com.uc.tudoo.ui.home;

import com.uc.tudoo.entity.Interest;

import java.util.List;

public interface InterestCallback {
    void onInterestsLoaded(List<Interest> interests);
}
