/*
 * Stand-in for com.iflytek.business.speech.AIUIListener of the iFlytek speech client SDK (not in
 * the tree): the app-side listener of an AIUIAgent.
 */
package com.iflytek.business.speech;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
