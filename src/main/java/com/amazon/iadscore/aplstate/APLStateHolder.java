package com.amazon.iadscore.aplstate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APLStateHolder records two pieces of state [1] APL State either Displayed or Not Displayed, [2] extended APL attributes.
 * Registered observers are notified upon changes to either stored APL State or APL extended attributes.
 */
public class APLStateHolder {

    /**
     * Observers are not deduplicated; an observer added twice is notified twice per change.
     */
    private final List<APLStateObserver> mStateObservers = new ArrayList<>();

    private APLState mAplState = APLState.NOT_DISPLAYED;
    /**
     * Entries are only merged in by handleRegister. They are removed only when updateState moves
     * to NOT_DISPLAYED while attributes are present.
     */
    private Map<String, Object> mAttributes = new HashMap<>();
    /**
     * Subscribe as an APL State Observer.
     * Upon registration, observers will receive a callback with the current {@link APLState} and any attached <code>extendedAttributes</code>
     *
     * @param observer the observer to add
     */
    public void observe(final APLStateObserver observer) {
        // The first callback carries the current values, NOT_DISPLAYED with an empty map if
        // nothing was recorded yet.
        mStateObservers.add(observer);
        // Immediately notify the observer when it registers to start observing
        observer.onStateChanged(mAplState, mAttributes);
    }

    /**
     * Unsubscribe as an APL state observer.
     *
     * @param observer the observer to remove
     */
    public void removeObserver(final APLStateObserver observer) {
        mStateObservers.remove(observer);
    }

    /**
     * Update the stored APL state.
     * Reset the mAttributes to empty only when APL state changes to NOT_DISPLAYED
     * Will only initiate observer callback if the state actually changed and attributes are not empty
     *
     * @param state
     *         The updated APL state.
     */
    public void updateState(final APLState state) {
        // Compared before assigning; otherwise the change would always look like no change.
        final boolean stateUpdated = state != mAplState;

        mAplState = state;

        // Notify observers only if the state changed and extended attributes are present.
        if (stateUpdated && !mAttributes.isEmpty()) {
            notifyObservers();
            // clearing ext attributes when state changes to NOT_DISPLAYED
            if (mAplState == APLState.NOT_DISPLAYED) {
                // Cleared after notifying, so observers still see the attributes with the
                // NOT_DISPLAYED state. Because they receive this same map, a reference they kept
                // becomes empty here.
                mAttributes.clear();
            }
        }
    }

    /**
     * Retain the received attributes so that it can be shared back to the registered observers.
     * Will only initiate observer callback if state or attributes are different from previously stored values.
     *
     * @param attributes The updated extendedAttributes.
     */
    public void handleRegister(final APLState state, final Map<String, Object> attributes) {
        // Compared before merging and against the whole stored map. An incoming map with fewer
        // keys counts as a change even when putAll adds nothing new.
        final boolean notifyObservers = (state != mAplState) || (!attributes.equals(mAttributes));

        mAplState = state;
        // Merges rather than replaces; keys absent from the incoming map keep their old values.
        mAttributes.putAll(attributes);

        // Notify the observers of the updated extended attributes.
        if (notifyObservers) {
            notifyObservers();
        }
    }

    /**
     * Helper to notify all observers of changes made to the APL state.
     * Observers receive a reference to the extended attributes stored in this object and must not modify them.
     */
    private void notifyObservers() {
        for (APLStateObserver observer : mStateObservers) {
            observer.onStateChanged(mAplState, mAttributes);
        }
    }

    /**
     * Visibility state of the APL.
     */
    public enum APLState {
        NOT_DISPLAYED, DISPLAYED
    }

    /**
     * Unified interface that any calling class can implement in order to be notified on the relevant state change.
     */
    public interface APLStateObserver {
        /**
         * Callback that notifies the calling api of a state change that it should respond to.
         *
         * @param state              the current APL visibility sate (displayed or not displayed)
         * @param extendedAttributes extendedAttributes associated with the APL state
         */
        void onStateChanged(APLState state, Map<String, Object> extendedAttributes);
    }
}
