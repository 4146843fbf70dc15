package app.text;

import io.ktor.http.b_2;

public final class RequestBuilderImpl extends io.ktor.util.J_2 implements RequestBuilder {
    public RequestBuilderImpl(int capacity) {
        super(true, capacity);
    }

    @Override
    public b_2 build() {
        // Wraps the result of k() in a new BuiltValues on each call.
        return new BuiltValues(k());
    }
}
