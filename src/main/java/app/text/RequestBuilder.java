package app.text;

import io.ktor.http.Parameters;

public interface RequestBuilder extends io.ktor.util.StringValuesBuilder {
    /**
     * Turns the builder's current state into a Parameters instance.
     */
    Parameters build();
}
