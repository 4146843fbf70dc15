package app.text;

import io.ktor.http.b_2;

public interface RequestBuilder extends io.ktor.util.H_2 {
    /**
     * Turns the builder's current state into a b_2 instance.
     */
    b_2 build();
}
