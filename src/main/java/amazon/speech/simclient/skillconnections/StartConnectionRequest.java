package amazon.speech.simclient.skillconnections;

import amazon.speech.util.Preconditions;

import android.os.Bundle;

import java.util.Objects;

/**
 * Data needed to start a connection (invoke a skill to handle an event)
 */
public final class StartConnectionRequest {
    /**
     * Bundle keys shared by toBundle and fromBundle. Renaming one breaks the round trip.
     */
    static final String URI_PROP = "uri";
    static final String REQUESTER_ID_PROP = "requesterId";
    static final String INPUT_PROP = "input";
    static final String ON_COMPLETION_PROP = "onCompletion";

    private final String mUri;
    private final String mRequesterId;
    private final String mInput;
    private final String mOnCompletion;

    /**
     * Creates a {@link StartConnectionRequest} from a {@link Bundle}
     *
     * @param bundle Bundle to get the values from to populate the {@link StartConnectionRequest}
     *
     * @return A {@link StartConnectionRequest} based on the values passed in
     */
    static StartConnectionRequest fromBundle(Bundle bundle) {
        // requesterId and input may be missing from the bundle. A missing uri or onCompletion
        // fails the constructor checks.
        Preconditions.checkVarNotNull(bundle, "bundle");
        return new StartConnectionRequest(bundle.getString(URI_PROP),
                                          bundle.getString(REQUESTER_ID_PROP),
                                          bundle.getString(INPUT_PROP),
                                          bundle.getString(ON_COMPLETION_PROP));
    }

    /**
     * Private, so instances come only from Builder or fromBundle.
     */
    private StartConnectionRequest(final String uri,
                                   final String requesterId,
                                   final String input,
                                   final String onCompletion) {
        // Only uri and onCompletion are required. equals relies on both being non-null.
        Preconditions.checkVarNotNull(uri, "uri");
        Preconditions.checkVarNotNull(onCompletion, "onCompletion");
        mUri = uri;
        mRequesterId = requesterId;
        mInput = input;
        mOnCompletion = onCompletion;
    }

    public String getUri() {
        return mUri;
    }

    public String getRequesterId() {
        return mRequesterId;
    }

    public String getInput() {
        return mInput;
    }

    public String getOnCompletion() {
        return mOnCompletion;
    }

    /**
     * Used internally by the SDK to serialize this {@link StartConnectionRequest} when passing
     * to downstream components outside of the App's process
     *
     * @param bundle Bundle to fill with properties from this {@link StartConnectionRequest}
     *
     * @return Same instance of the Bundle, for chaining
     */
    Bundle toBundle(final Bundle bundle) {
        // Null fields are still written under their keys, and fromBundle reads them back as null.
        bundle.putString(URI_PROP, mUri);
        bundle.putString(REQUESTER_ID_PROP, mRequesterId);
        bundle.putString(INPUT_PROP, mInput);
        // onCompletion travels as the enum constant's name, not as the enum.
        bundle.putString(ON_COMPLETION_PROP, mOnCompletion);

        return bundle;
    }

    @Override
    public boolean equals(Object object) {
        // Also returns false for null.
        if (!(object instanceof StartConnectionRequest)) {
            return false;
        }

        StartConnectionRequest other = (StartConnectionRequest) object;
        // uri and onCompletion use plain equals because the constructor guarantees they are
        // non-null. The other two may be null.
        return mUri.equals(other.getUri())
                && Objects.equals(mRequesterId, other.getRequesterId())
                && Objects.equals(mInput, other.getInput())
                && mOnCompletion.equals(other.getOnCompletion());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUri, mRequesterId, mInput, mOnCompletion);
    }

    public static class Builder {
        private String mUri;
        private String mRequesterId;
        private String mInput;
        private OnCompletion mOnCompletion;

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setRequesterId(String requesterId) {
            mRequesterId = requesterId;
            return this;
        }

        public Builder setInput(String input) {
            mInput = input;
            return this;
        }

        public Builder setOnCompletion(OnCompletion onCompletion) {
            mOnCompletion = onCompletion;
            return this;
        }

        public StartConnectionRequest build() {
            // An unset onCompletion defaults to SEND_ERRORS_ONLY, so only a missing uri can make
            // build fail.
            final String onCompletion = mOnCompletion == null
                    ? OnCompletion.SEND_ERRORS_ONLY.name()
                    : mOnCompletion.name();
            return new StartConnectionRequest(mUri, mRequesterId, mInput, onCompletion);
        }
    }
}
