/*
 * Package-private enum of three trigger codes, 0 to 2, exposed as ints through getCode.
 */
package org.cocos2dx.battle;

enum MatchTriggerState {
    MatchTriggerState_None(0),
    MatchTriggerState_RequestMatchResult(1),
    MatchTriggerState_HaveMatchResult(2),;

    private final int _state;

    MatchTriggerState(int state) {
        _state = state;
    }

    public int getCode() {
        return _state;
    }
}
